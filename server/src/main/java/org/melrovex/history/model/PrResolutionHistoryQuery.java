package org.melrovex.history.model;

import java.time.Instant;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Pull request resolution history of an organization. severities are IssueCountSeverity names,
 * issueTypes IssueType names, impacts "QUALITY:SEVERITY"; sliceBy is an IssueCountDistribution
 * name, or null for the whole.
 */
public record PrResolutionHistoryQuery(
  String organizationId,
  Instant startDate,
  Instant endDate,
  @Nullable String sliceBy,
  @Nullable List<String> severities,
  @Nullable List<String> issueTypes,
  @Nullable List<String> impacts) {
}
