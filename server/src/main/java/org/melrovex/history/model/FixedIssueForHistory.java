package org.melrovex.history.model;

import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * An issue the analysis found fixed. Dates are epoch milliseconds; impacts map a software quality
 * to a severity name.
 */
public record FixedIssueForHistory(
  String issueUuid,
  @Nullable String projectUuid,
  @Nullable String branchUuid,
  BranchType branchType,
  @Nullable String issueType,
  @Nullable String issueSeverity,
  @Nullable String previousStatus,
  Map<String, String> impacts,
  long detectionDate,
  long openDate,
  long closeDate) {
}
