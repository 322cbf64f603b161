/*
 * Binding form of one issue count history row, moving between the model row and database columns.
 * Writing reads the time through recordedAtEpoch, and reading builds the row through the
 * epoch-millisecond constructor; both use milliseconds since the Unix epoch.
 */
package org.melrovex.history.server.db.binding;

import java.time.Instant;

public record IssueCountHistoryRow(
  ColumnEntityId entityId,
  ColumnEntityType entityType,
  Integer dimensionId,
  Instant recordedAt,
  Integer issueCount) {

  /**
   * A null recordedAtEpoch fails when it is unboxed. For example, 0 becomes 1970-01-01T00:00:00Z.
   */
  public IssueCountHistoryRow(ColumnEntityId entityId, ColumnEntityType entityType, Integer dimensionId,
    Long recordedAtEpoch, Integer issueCount) {
    this(entityId, entityType, dimensionId, Instant.ofEpochMilli(recordedAtEpoch), issueCount);
  }

  public static IssueCountHistoryRow from(org.melrovex.history.model.IssueCountHistoryRow history) {
    return new IssueCountHistoryRow(
      new ColumnEntityId(history.entityId()),
      new ColumnEntityType(history.entityType()),
      history.dimensionId(),
      history.recordedAt(),
      history.issueCount());
  }

  /**
   * Unwraps the id and type back to their raw values for the model row.
   */
  public org.melrovex.history.model.IssueCountHistoryRow toHistoryRow() {
    return new org.melrovex.history.model.IssueCountHistoryRow(
      entityId.value(),
      entityType.value(),
      dimensionId,
      recordedAt,
      issueCount);
  }

  public Long recordedAtEpoch() {
    return recordedAt.toEpochMilli();
  }
}
