package org.melrovex.history.api;

import java.time.OffsetDateTime;
import java.util.List;

import org.melrovex.history.api.model.HistoryEntityType;
import org.melrovex.history.api.model.IssueResolutionHistoryResponse;
import org.melrovex.history.api.model.IssueResolutionSliceBy;
import org.melrovex.history.api.model.IssueResolutionStatistic;
import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.IssueType;
import org.melrovex.history.api.model.IssueTypeSeverity;
import org.springframework.lang.Nullable;

public interface IssueResolutionHistory {

    /**
     * Fetches the Issue Resolution History for the given entity.
     *
     * @param projectKey The key of the project. (required)
     * @param entityType The type of entity. (required)
     * @param statistic The statistics type. (required)
     * @param startDate The start date of the history to fetch. (required)
     * @param endDate The end date of the history to fetch.
     * @param components The components.
     * @param issueTypes The issue type.
     * @param severities The severity.
     * @param issueTypeSeverities The Issue Type + Severity.
     * @param slices The type used to slice the data.
     * @return The Issue Resolution History
     */
    IssueResolutionHistoryResponse getIssueResolutionHistory(
        String projectKey,
        HistoryEntityType entityType,
        IssueResolutionStatistic statistic,
        OffsetDateTime startDate,
        @Nullable OffsetDateTime endDate,
        @Nullable List<String> components,
        @Nullable List<IssueType> issueTypes,
        @Nullable List<IssueSeverity> severities,
        @Nullable List<IssueTypeSeverity> issueTypeSeverities,
        @Nullable IssueResolutionSliceBy slices);

}
