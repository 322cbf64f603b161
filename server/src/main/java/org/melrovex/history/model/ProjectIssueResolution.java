package org.melrovex.history.model;

import org.jspecify.annotations.Nullable;

/**
 * trend is the percent change against the trend date, null without a base.
 */
public record ProjectIssueResolution(
  String branchId,
  String projectName,
  String projectKey,
  String branchName,
  long value,
  @Nullable Double trend) {
}
