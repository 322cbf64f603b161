package org.melrovex.history.model;

import java.time.Instant;
import java.util.List;

/**
 * Closures and pull requests per slice over the whole range (totals) and per UTC day.
 */
public record PrResolutionHistoryResponse(List<Slice> totals, List<Day> history) {

  public record Slice(String key, long closures, long pullRequests) {
  }

  public record Day(Instant date, List<Slice> slices) {
  }
}
