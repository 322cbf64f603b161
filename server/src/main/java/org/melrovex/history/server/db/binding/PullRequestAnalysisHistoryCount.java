package org.melrovex.history.server.db.binding;

import org.jspecify.annotations.Nullable;

/**
 * Per-day count produced by {@link
 * org.melrovex.history.server.db.mapper.PullRequestAnalysisHistoryMapper#query}.
 *
 * @param dayEpoch             the day bucket of the count, if any
 * @param pullRequestsAnalyzed number of pull requests analyzed in that day
 */
public record PullRequestAnalysisHistoryCount(
    @Nullable Long dayEpoch,
    long pullRequestsAnalyzed
) {
}
