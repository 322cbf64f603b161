/*
 * Pairs a metric id with its text value, which may be null.
 */
package org.melrovex.history.model;

import org.jspecify.annotations.Nullable;

public record MeasureIdTextValue(int metricId, @Nullable String textValue) {
}
