/*
 * One key with its count in a distribution; the key may be null.
 */
package org.melrovex.history.model;

import org.jspecify.annotations.Nullable;

public record IssueCountHistoryDistribution(@Nullable String key, Integer value) {
}
