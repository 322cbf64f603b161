/*
 * Write-side binding of one measure history row. It wraps the entity id and type, and exposes
 * recordedAt as epoch milliseconds; textValue may be null.
 */
package org.melrovex.history.server.db.binding;

import java.time.Instant;

import org.jspecify.annotations.Nullable;

public record MeasureHistoryRow(int metricId, ColumnEntityId entityId, ColumnEntityType entityType, Instant recordedAt,
  @Nullable String textValue) {

  public static MeasureHistoryRow from(org.melrovex.history.model.MeasureHistoryRow history) {
    return new MeasureHistoryRow(
      history.metricId(),
      new ColumnEntityId(history.entityId()),
      new ColumnEntityType(history.entityType()),
      history.recordedAt(),
      history.textValue());
  }

  public Long recordedAtEpoch() {
    return recordedAt.toEpochMilli();
  }

}
