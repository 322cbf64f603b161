package org.melrovex.history.model;

import java.time.Instant;

import org.jspecify.annotations.Nullable;

/**
 * A null end date means now.
 */
public record PullRequestAnalysisHistoryQuery(String organizationUuid, Instant startDate, @Nullable Instant endDate) {
}
