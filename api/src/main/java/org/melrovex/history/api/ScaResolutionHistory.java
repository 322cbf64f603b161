package org.melrovex.history.api;

import java.time.OffsetDateTime;
import java.util.List;

import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.ScaResolutionHistoryEntityType;
import org.melrovex.history.api.model.ScaResolutionHistoryResponse;
import org.melrovex.history.api.model.ScaResolutionSliceBy;
import org.melrovex.history.api.model.ScaResolutionStatistic;
import org.springframework.lang.Nullable;

/**
 * entityType is a ScaResolutionHistoryEntityType, not a HistoryEntityType.
 * HistoryControllerUtils.ensureValidEntityType therefore cannot take it as is. Only endDate,
 * severities and slices may be null.
 */
public interface ScaResolutionHistory {

    /**
     * Fetches the SCA Resolution History for the given entity.
     *
     * @param projectKey The key of the project. (required)
     * @param entityType The type of entity. (required)
     * @param statistic The statistics type. (required)
     * @param startDate The start date of the history to fetch. (required)
     * @param endDate The end date of the history to fetch.
     * @param severities The severity.
     * @param slices The type used to slice the data.
     * @return The SCA Resolution History
     */
    ScaResolutionHistoryResponse getScaResolutionHistory(
        String projectKey,
        ScaResolutionHistoryEntityType entityType,
        ScaResolutionStatistic statistic,
        OffsetDateTime startDate,
        @Nullable OffsetDateTime endDate,
        @Nullable List<IssueSeverity> severities,
        @Nullable ScaResolutionSliceBy slices);

}
