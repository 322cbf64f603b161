package org.melrovex.history.api;

import java.time.OffsetDateTime;
import java.util.List;

import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.IssueType;
import org.melrovex.history.api.model.IssueTypeSeverity;
import org.melrovex.history.api.model.ProjectCollectionHistoryEntityType;
import org.melrovex.history.api.model.ProjectIssueResolutionResponse;
import org.melrovex.history.api.model.ProjectIssueResolutionStatistic;
import org.springframework.lang.Nullable;

/**
 * Queries resolution counts across projects, so no single project key is required, only statistic.
 * collectionKey and collectionType are independently nullable. page and pageSize are boxed
 * Integers, so an omitted value can be told apart from zero. A null date is also allowed, and
 * implementations must handle every null themselves.
 */
public interface ProjectIssueResolution {

    /**
     * Fetches the Project Issue Resolution.
     * @param statistic Select the specific issue resolution metrics to query. (required)
     * @param collectionKey The key of the collection for which counts are returned.
     * @param collectionType The collection type for which counts are returned.
     * @param q The search query.
     * @param severities The severity.
     * @param issueTypeSeverities Issue Type + Severity.
     * @param issueTypes Issue Type.
     * @param projectKeys A list of project keys to get data for.
     * @param sort The sort fields.
     * @param date The date for which counts are retrieved.
     * @param page The current page required.
     * @param pageSize How many results to return (for pagination).
     * @return The Project Issue Resolution
     */
    ProjectIssueResolutionResponse getProjectIssueResolution(
        ProjectIssueResolutionStatistic statistic,
        @Nullable String collectionKey,
        @Nullable ProjectCollectionHistoryEntityType collectionType,
        @Nullable String q,
        @Nullable List<IssueSeverity> severities,
        @Nullable List<IssueTypeSeverity> issueTypeSeverities,
        @Nullable List<IssueType> issueTypes,
        @Nullable List<String> projectKeys,
        @Nullable String sort,
        @Nullable OffsetDateTime date,
        @Nullable Integer page,
        @Nullable Integer pageSize);
}
