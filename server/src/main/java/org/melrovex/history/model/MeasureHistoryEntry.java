/*
 * A metric name with its text value, which may be null.
 */
package org.melrovex.history.model;

import org.jspecify.annotations.Nullable;

public record MeasureHistoryEntry(String metric, @Nullable String value) {
}
