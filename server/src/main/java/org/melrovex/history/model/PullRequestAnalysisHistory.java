package org.melrovex.history.model;

import java.time.Instant;

/**
 * One analysis of a pull request.
 */
public record PullRequestAnalysisHistory(
  String analysisId,
  String organizationUuid,
  String projectUuid,
  String pullRequestKey,
  String pullRequestUuid,
  Instant recordedAt) {
}
