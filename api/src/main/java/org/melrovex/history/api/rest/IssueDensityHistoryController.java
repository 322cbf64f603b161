/*
 * Serves GET /issue-density-history by turning request parameters into one call to the issue count
 * history service and converting its result into the API response. The date range and entity type
 * are checked first, then the project key is resolved to a stored entity id through the project
 * directory. Each API filter enum is converted to its core form before the call. Any
 * IllegalArgumentException raised on the way, including Spring's own rejections of bad parameters,
 * is answered with 400 by HistoryExceptionHandler.
 */
package org.melrovex.history.api.rest;

import java.time.Clock;
import java.time.OffsetDateTime;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.api.HistoryControllerUtils;
import org.melrovex.history.api.IssueDensityHistory;
import org.melrovex.history.api.ProjectDirectory;
import org.melrovex.history.api.mapper.HistoryModelConverter;
import org.melrovex.history.api.model.HistoryEntityType;
import org.melrovex.history.api.model.IssueCountDistributionType;
import org.melrovex.history.api.model.IssueCountStatus;
import org.melrovex.history.api.model.IssueDensityHistoryResponse;
import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.IssueType;
import org.melrovex.history.api.model.IssueTypeSeverity;
import org.melrovex.history.server.service.IssueCountHistoryService;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IssueDensityHistoryController implements IssueDensityHistory {

  /**
   * Runs the density query; shared by all requests, so it holds no per-request state here.
   */
  private final IssueCountHistoryService issueCountHistoryService;
  /**
   * Resolves a project key and core entity type to the entity id the history rows are stored
   * under.
   */
  private final ProjectDirectory directory;

  public IssueDensityHistoryController(IssueCountHistoryService issueCountHistoryService, ProjectDirectory directory) {
    this.issueCountHistoryService = issueCountHistoryService;
    this.directory = directory;
  }

  /**
   * Counts are recorded per rule, type, severity and status, not per component, so components
   * narrows nothing; the interface gives no impacts, so none are passed.
   */
  @Override
  @GetMapping("/issue-density-history")
  public IssueDensityHistoryResponse getIssueDensityHistory(
    @RequestParam String projectKey,
    @RequestParam HistoryEntityType entityType,
    @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime startDate,
    @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @Nullable OffsetDateTime endDate,
    @RequestParam(required = false) @Nullable List<String> components,
    @RequestParam(required = false) @Nullable List<IssueType> issueTypes,
    @RequestParam(required = false) @Nullable List<String> rules,
    @RequestParam(required = false) @Nullable List<IssueSeverity> severities,
    @RequestParam(required = false) @Nullable List<IssueTypeSeverity> issueTypeSeverities,
    @RequestParam(required = false) @Nullable IssueCountDistributionType distributionType,
    @RequestParam(required = false) @Nullable List<IssueCountStatus> issueCountStatuses) {
    // The bounds passed to the service come from this checked range, not from the raw parameters,
    // so a missing endDate is handled however ensureValidDateRange handles it; the clock is UTC
    // system time read per request.
    var range = HistoryControllerUtils.ensureValidDateRange(startDate, endDate, Clock.systemUTC());
    // The same core entity type is used both for the id lookup and as the service argument, so the
    // two always agree.
    var coreEntityType = HistoryControllerUtils.ensureValidEntityType(entityType);
    // The service takes its filters by position. Rules pass through unconverted, and the converted
    // lists stay null when absent, as HistoryModelConverterTest checks for severities, so an
    // omitted filter stays unset rather than becoming an empty one.
    return HistoryModelConverter.toApiResponse(issueCountHistoryService.queryIssueDensityHistory(
      directory.findEntityId(projectKey, coreEntityType), coreEntityType, range.start(), range.end(), rules,
      HistoryModelConverter.toCoreSeverities(severities), HistoryModelConverter.toCoreIssueTypeSeverities(issueTypeSeverities),
      HistoryModelConverter.toCoreIssueTypes(issueTypes), HistoryModelConverter.toCoreStatuses(issueCountStatuses), null,
      HistoryModelConverter.toCoreDistribution(distributionType)));
  }
}
