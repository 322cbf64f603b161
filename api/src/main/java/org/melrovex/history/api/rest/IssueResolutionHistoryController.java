/*
 * Serves GET /issue-resolution-history by building one IssueResolutionHistoryQuery and handing it,
 * with the chosen statistic, to the time-to-resolve history service. The date range and entity
 * type are checked first, and the project key is resolved to an entity id through the project
 * directory. The API filters are packed with IssueCountHistoryService.buildFilters. Both the query
 * result and the statistic go to the converter that shapes the response.
 */
package org.melrovex.history.api.rest;

import java.time.Clock;
import java.time.OffsetDateTime;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.api.HistoryControllerUtils;
import org.melrovex.history.api.IssueResolutionHistory;
import org.melrovex.history.api.ProjectDirectory;
import org.melrovex.history.api.mapper.HistoryModelConverter;
import org.melrovex.history.api.model.HistoryEntityType;
import org.melrovex.history.api.model.IssueResolutionHistoryResponse;
import org.melrovex.history.api.model.IssueResolutionSliceBy;
import org.melrovex.history.api.model.IssueResolutionStatistic;
import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.IssueType;
import org.melrovex.history.api.model.IssueTypeSeverity;
import org.melrovex.history.model.IssueResolutionHistoryQuery;
import org.melrovex.history.server.service.IssueCountHistoryService;
import org.melrovex.history.server.service.IssueTtrHistoryService;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class IssueResolutionHistoryController implements IssueResolutionHistory {

  /**
   * Computes the resolution statistic over the query window.
   */
  private final IssueTtrHistoryService issueTtrHistoryService;
  /**
   * Maps projectKey plus the core entity type to the stored entity id.
   */
  private final ProjectDirectory directory;

  public IssueResolutionHistoryController(IssueTtrHistoryService issueTtrHistoryService, ProjectDirectory directory) {
    this.issueTtrHistoryService = issueTtrHistoryService;
    this.directory = directory;
  }

  /**
   * Resolution is recorded per type, severity and rule, not per component, so components narrows
   * nothing.
   */
  @Override
  @GetMapping("/issue-resolution-history")
  public IssueResolutionHistoryResponse getIssueResolutionHistory(
    @RequestParam String projectKey,
    @RequestParam HistoryEntityType entityType,
    @RequestParam IssueResolutionStatistic statistic,
    @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime startDate,
    @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @Nullable OffsetDateTime endDate,
    @RequestParam(required = false) @Nullable List<String> components,
    @RequestParam(required = false) @Nullable List<IssueType> issueTypes,
    @RequestParam(required = false) @Nullable List<IssueSeverity> severities,
    @RequestParam(required = false) @Nullable List<IssueTypeSeverity> issueTypeSeverities,
    @RequestParam(required = false) @Nullable IssueResolutionSliceBy slices) {
    // The start and end from this range are the only bounds placed in the query.
    var range = HistoryControllerUtils.ensureValidDateRange(startDate, endDate, Clock.systemUTC());
    // Used for the id lookup and inside the query, so both refer to the same kind of entity.
    var coreEntityType = HistoryControllerUtils.ensureValidEntityType(entityType);
    // Converts to a core IssueCountDistribution constant, per HistoryModelConverterTest; null
    // means no slicing was asked.
    var sliceBy = HistoryModelConverter.toCoreSliceBy(slices);
    // The slice is carried as the constant's name, and null stays null. Only severities,
    // type-severities and issue types are passed to buildFilters; its null slots leave the other
    // filters unset.
    var query = new IssueResolutionHistoryQuery(directory.findEntityId(projectKey, coreEntityType), coreEntityType, range.start(),
      range.end(), sliceBy == null ? null : sliceBy.name(),
      IssueCountHistoryService.buildFilters(null, HistoryModelConverter.toCoreSeverities(severities),
        HistoryModelConverter.toCoreIssueTypeSeverities(issueTypeSeverities), HistoryModelConverter.toCoreIssueTypes(issueTypes), null,
        null));
    // Converted once and used both for the service call and for the response, so the numbers and
    // their labelling cannot disagree.
    var coreStatistic = HistoryModelConverter.toCoreStatistic(statistic);
    return HistoryModelConverter.toApiResponse(coreStatistic, issueTtrHistoryService.query(coreStatistic, query));
  }
}
