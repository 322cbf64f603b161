/*
 * A branch id with a metric's text value, which may be null.
 */
package org.melrovex.history.model;

import org.jspecify.annotations.Nullable;

public record ProjectMeasureValue(String branchId, @Nullable String textValue) {
}
