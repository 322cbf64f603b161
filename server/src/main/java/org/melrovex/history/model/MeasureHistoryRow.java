/*
 * One stored measure value, keyed by metric id, entity and recording instant.
 */
package org.melrovex.history.model;

import java.time.Instant;

import org.jspecify.annotations.Nullable;

public record MeasureHistoryRow(int metricId, String entityId, EntityType entityType, Instant recordedAt,
  @Nullable String textValue) {
}
