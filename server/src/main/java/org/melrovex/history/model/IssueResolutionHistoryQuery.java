package org.melrovex.history.model;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.jspecify.annotations.Nullable;

/**
 * Resolution history request, both bounds included. Each day's figure covers the WINDOW_DAYS days
 * that end on it, so rows are read from windowStartDate on.
 */
public record IssueResolutionHistoryQuery(
  String entityId,
  EntityType entityType,
  Instant startDate,
  Instant endDate,
  @Nullable String sliceBy,
  @Nullable IssueCountHistoryFilters filters) {

  public static final int WINDOW_DAYS = 30;

  public long startDateEpoch() {
    return startDate.toEpochMilli();
  }

  public long endDateEpoch() {
    return endDate.toEpochMilli();
  }

  public long windowStartDateEpoch() {
    return startDate.minus(WINDOW_DAYS, ChronoUnit.DAYS).toEpochMilli();
  }

  public boolean hasDimensionFilters() {
    return filters != null && filters.hasDimensionFilters();
  }
}
