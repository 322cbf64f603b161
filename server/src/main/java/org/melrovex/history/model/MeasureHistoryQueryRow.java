/*
 * One metric's text value, read back with the instant it was recorded.
 */
package org.melrovex.history.model;

import java.time.Instant;

import org.jspecify.annotations.Nullable;

public record MeasureHistoryQueryRow(String metricName, Instant recordedAt, @Nullable String textValue) {
}
