package org.melrovex.history.api;

import java.time.OffsetDateTime;
import java.util.List;

import org.melrovex.history.api.model.HistoryEntityType;
import org.melrovex.history.api.model.IssueCountDistributionType;
import org.melrovex.history.api.model.IssueCountStatus;
import org.melrovex.history.api.model.IssueDensityHistoryResponse;
import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.IssueType;
import org.melrovex.history.api.model.IssueTypeSeverity;
import org.springframework.lang.Nullable;

public interface IssueDensityHistory {

  /**
   * Fetches the Issue Density History for the given entity
   *
   * @param projectKey The key of the project. (required)
   * @param entityType The type of entity. (required)
   * @param startDate The start date of the history to fetch. (required)
   * @param endDate The end date of the history to fetch.
   * @param components The components.
   * @param issueTypes Issue Type.
   * @param rules The rules.
   * @param severities The severity.
   * @param issueTypeSeverities The Issue Type + Severity.
   * @param distributionType The Distribution Type.
   * @param issueCountStatuses The status of the Issue Counts.
   * @return The Issue Density History
   */
  IssueDensityHistoryResponse getIssueDensityHistory(
      String projectKey,
      HistoryEntityType entityType,
      OffsetDateTime startDate,
      @Nullable OffsetDateTime endDate,
      @Nullable List<String> components,
      @Nullable List<IssueType> issueTypes,
      @Nullable List<String> rules,
      @Nullable List<IssueSeverity> severities,
      @Nullable List<IssueTypeSeverity> issueTypeSeverities,
      @Nullable IssueCountDistributionType distributionType,
      @Nullable List<IssueCountStatus> issueCountStatuses);

}
