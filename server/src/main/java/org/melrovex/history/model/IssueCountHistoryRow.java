/*
 * One stored issue count for an entity, dimension id and recording instant.
 */
package org.melrovex.history.model;

import java.time.Instant;

public record IssueCountHistoryRow(
  String entityId,
  EntityType entityType,
  Integer dimensionId,
  Instant recordedAt,
  Integer issueCount) {
}
