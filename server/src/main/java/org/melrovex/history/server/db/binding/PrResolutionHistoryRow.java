/*
 * Write-side binding of a pull request resolution history row. It wraps the entity id and type,
 * and recordedAtEpoch exposes the time as epoch milliseconds.
 */
package org.melrovex.history.server.db.binding;

import java.time.Instant;

import org.melrovex.history.model.PrResolutionHistory;

public record PrResolutionHistoryRow(
  ColumnEntityId entityId,
  ColumnEntityType entityType,
  Integer dimensionId,
  Instant recordedAt,
  Integer issuesResolved) {

  public static PrResolutionHistoryRow from(PrResolutionHistory history) {
    return new PrResolutionHistoryRow(
      new ColumnEntityId(history.entityId()),
      new ColumnEntityType(history.entityType()),
      history.dimensionId(),
      history.recordedAt(),
      history.issuesResolved());
  }

  public Long recordedAtEpoch() {
    return recordedAt.toEpochMilli();
  }
}
