/*
 * A branch id with a resolution value that may be null.
 */
package org.melrovex.history.model;

import org.jspecify.annotations.Nullable;

public record ProjectIssueResolutionValue(String branchId, @Nullable Long value) {
}
