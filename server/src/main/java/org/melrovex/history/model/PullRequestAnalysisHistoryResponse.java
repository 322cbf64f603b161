package org.melrovex.history.model;

import java.time.Instant;
import java.util.List;

public record PullRequestAnalysisHistoryResponse(Summary summary, List<Point> history) {

  /**
   * Distinct pull requests analysed over the whole range.
   */
  public record Summary(long pullRequestsAnalyzed) {
  }

  public record Point(Instant date, long pullRequestsAnalyzed) {
  }
}
