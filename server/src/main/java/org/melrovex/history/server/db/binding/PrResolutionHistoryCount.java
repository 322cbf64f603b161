/*
 * One aggregated result row of closures and pull requests per dimension; dayEpoch may be null.
 */
package org.melrovex.history.server.db.binding;

import org.jspecify.annotations.Nullable;

public record PrResolutionHistoryCount(
  @Nullable Long dayEpoch,
  String dimension,
  long closures,
  long pullRequests) {
}
