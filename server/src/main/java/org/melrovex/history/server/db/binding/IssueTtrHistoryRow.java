/*
 * Write-side binding of a time-to-resolution history row. It keeps overall and recent totals side
 * by side, and recordedAtEpoch exposes the time as epoch milliseconds for the mapper.
 */
package org.melrovex.history.server.db.binding;

import java.time.Instant;

import org.melrovex.history.model.IssueTtrHistory;

public record IssueTtrHistoryRow(
  ColumnEntityId entityId,
  ColumnEntityType entityType,
  Integer dimensionId,
  Instant recordedAt,
  Long totalMinutesToResolution,
  Integer issuesResolved,
  Long totalMinutesToResolutionRecent,
  Integer issuesResolvedRecent) {

  public static IssueTtrHistoryRow from(IssueTtrHistory history) {
    return new IssueTtrHistoryRow(
      new ColumnEntityId(history.entityId()),
      new ColumnEntityType(history.entityType()),
      history.dimensionId(),
      history.recordedAt(),
      history.totalMinutesToResolution(),
      history.issuesResolved(),
      history.totalMinutesToResolutionRecent(),
      history.issuesResolvedRecent());
  }

  public Long recordedAtEpoch() {
    return recordedAt.toEpochMilli();
  }
}
