package org.melrovex.history.server.db.binding;

import org.melrovex.history.model.PullRequestAnalysisHistory;

/**
 * Binding row for {@link org.melrovex.history.server.db.mapper.PullRequestAnalysisHistoryMapper},
 * converted from {@link PullRequestAnalysisHistory} (wrapping ids in {@link ColumnEntityId} and
 * converting the recording time to epoch millis).
 */
public record PullRequestAnalysisHistoryRow(
    String analysisId,
    ColumnEntityId organizationUuid,
    String projectUuid,
    String pullRequestKey,
    ColumnEntityId pullRequestUuid,
    long recordedAtEpoch
) {

  /**
   * Converts a model observation into a mapper row. The ids are wrapped in ColumnEntityId, and
   * recordedAt becomes epoch milliseconds: an instant one second after the epoch is stored as
   * 1000.
   */
  public static PullRequestAnalysisHistoryRow from(PullRequestAnalysisHistory observation) {
    return new PullRequestAnalysisHistoryRow(
        observation.analysisId(),
        new ColumnEntityId(observation.organizationUuid()),
        observation.projectUuid(),
        observation.pullRequestKey(),
        new ColumnEntityId(observation.pullRequestUuid()),
        observation.recordedAt().toEpochMilli());
  }
}
