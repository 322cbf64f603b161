package org.melrovex.history.model;

import java.time.Instant;

/**
 * Issues a pull request resolved on one UTC day, per dimension.
 */
public record PrResolutionHistory(
  String entityId,
  EntityType entityType,
  Integer dimensionId,
  Instant recordedAt,
  Integer issuesResolved) {
}
