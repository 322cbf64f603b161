package org.melrovex.history.api;

import java.time.OffsetDateTime;
import java.util.List;

import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.ProjectCollectionHistoryEntityType;
import org.melrovex.history.api.model.ProjectScaResolutionResponse;
import org.melrovex.history.api.model.ScaResolutionStatistic;
import org.springframework.lang.Nullable;

/**
 * Cross-project SCA resolution counts. Only statistic is required. Unlike ProjectIssueResolution,
 * there are no issue-type or project-key filters, and severities is the only filter list. page and
 * pageSize are boxed, so an omitted value is null rather than zero.
 */
public interface ProjectScaResolution {

    /**
     * Fetches the Project SCA Resolution.
     * @param statistic Select the specific sca resolution metrics to query. (required)
     * @param collectionKey The key of the collection for which counts are returned.
     * @param collectionType The collection type for which counts are returned.
     * @param q The search query.
     * @param severities The severity.
     * @param sort The sort fields.
     * @param date The date for which counts are retrieved.
     * @param page The current page required.
     * @param pageSize How many results to return (for pagination).
     * @return The Project SCA Resolution
     */
    ProjectScaResolutionResponse getProjectScaResolution(
        ScaResolutionStatistic statistic,
        @Nullable String collectionKey,
        @Nullable ProjectCollectionHistoryEntityType collectionType,
        @Nullable String q,
        @Nullable List<IssueSeverity> severities,
        @Nullable String sort,
        @Nullable OffsetDateTime date,
        @Nullable Integer page,
        @Nullable Integer pageSize);
}
