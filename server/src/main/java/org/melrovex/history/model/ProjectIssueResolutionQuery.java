/*
 * Asks for the resolution values of a set of branches as of one instant, and derives the
 * millisecond bounds of the window that ends there.
 */
package org.melrovex.history.model;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Values of each branch as of a date, over the IssueResolutionHistoryQuery.WINDOW_DAYS days that
 * end on it.
 */
public record ProjectIssueResolutionQuery(
  List<String> branchIds,
  Instant asOfDate,
  @Nullable IssueCountHistoryFilters filters) {

  public long asOfDateEpoch() {
    return asOfDate.toEpochMilli();
  }

  public long windowStartDateEpoch() {
    // Subtracts WINDOW_DAYS (30) days of 24 hours: an asOfDate of day 31 at noon gives day 1 at
    // noon.
    return asOfDate.minus(IssueResolutionHistoryQuery.WINDOW_DAYS, ChronoUnit.DAYS).toEpochMilli();
  }

  /**
   * False when filters is null; otherwise the filters object decides.
   */
  public boolean hasDimensionFilters() {
    return filters != null && filters.hasDimensionFilters();
  }

  /**
   * Makes a new query for another list of branches, keeping the same date and filters.
   */
  public ProjectIssueResolutionQuery withBranchIds(List<String> branchIds) {
    return new ProjectIssueResolutionQuery(branchIds, asOfDate, filters);
  }
}
