package org.melrovex.history.model;

import java.time.Instant;

/**
 * Time-to-resolution totals of one entity, UTC day and dimension. The recent figures cover issues
 * detected and opened in the last 30 days.
 */
public record IssueTtrHistory(
  String entityId,
  EntityType entityType,
  Integer dimensionId,
  Instant recordedAt,
  Long totalMinutesToResolution,
  Integer issuesResolved,
  Long totalMinutesToResolutionRecent,
  Integer issuesResolvedRecent) {
}
