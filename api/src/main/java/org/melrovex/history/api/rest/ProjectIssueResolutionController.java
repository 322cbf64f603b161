/*
 * Serves GET /project-issue-resolution by ranking the resolution statistic across the branches a
 * collection holds. It takes branches from the project directory for the collection, optionally
 * narrowed to given project keys, and asks the directory which of those branches are visible. It
 * passes them with the filters, search text, evaluation instant and paging to
 * ProjectIssueResolutionService. The service result is converted to the API response.
 */
package org.melrovex.history.api.rest;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.api.ProjectDirectory;
import org.melrovex.history.api.ProjectIssueResolution;
import org.melrovex.history.api.mapper.HistoryModelConverter;
import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.IssueType;
import org.melrovex.history.api.model.IssueTypeSeverity;
import org.melrovex.history.api.model.ProjectCollectionHistoryEntityType;
import org.melrovex.history.api.model.ProjectIssueResolutionResponse;
import org.melrovex.history.api.model.ProjectIssueResolutionStatistic;
import org.melrovex.history.server.service.IssueCountHistoryService;
import org.melrovex.history.server.service.ProjectIssueResolutionService;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ProjectIssueResolutionController implements ProjectIssueResolution {

  /**
   * Computes and pages the per-branch statistic.
   */
  private final ProjectIssueResolutionService projectIssueResolutionService;
  /**
   * Supplies the collection's branches and which of them are visible.
   */
  private final ProjectDirectory directory;

  public ProjectIssueResolutionController(ProjectIssueResolutionService projectIssueResolutionService, ProjectDirectory directory) {
    this.projectIssueResolutionService = projectIssueResolutionService;
    this.directory = directory;
  }

  /**
   * Values as of date (now without one) of the main branches the collection holds, narrowed to
   * projectKeys when given. The service ranks by value in one fixed order and takes no trend date,
   * so sort orders nothing and no trend is asked.
   */
  @Override
  @GetMapping("/project-issue-resolution")
  public ProjectIssueResolutionResponse getProjectIssueResolution(
    @RequestParam ProjectIssueResolutionStatistic statistic,
    @RequestParam(required = false) @Nullable String collectionKey,
    @RequestParam(required = false) @Nullable ProjectCollectionHistoryEntityType collectionType,
    @RequestParam(required = false) @Nullable String q,
    @RequestParam(required = false) @Nullable List<IssueSeverity> severities,
    @RequestParam(required = false) @Nullable List<IssueTypeSeverity> issueTypeSeverities,
    @RequestParam(required = false) @Nullable List<IssueType> issueTypes,
    @RequestParam(required = false) @Nullable List<String> projectKeys,
    @RequestParam(required = false) @Nullable String sort,
    @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @Nullable OffsetDateTime date,
    @RequestParam(required = false) @Nullable Integer page,
    @RequestParam(required = false) @Nullable Integer pageSize) {
    // A null projectKeys keeps every branch, but an empty list keeps none, because contains is
    // then always false.
    var branches = directory.findBranches(collectionKey, HistoryModelConverter.toCoreCollectionType(collectionType)).stream()
      .filter(branch -> projectKeys == null || projectKeys.contains(branch.projectKey()))
      .toList();
    // Only severity, type-severity and type filters are set; the null slots leave the rest unset.
    var filters = IssueCountHistoryService.buildFilters(null, HistoryModelConverter.toCoreSeverities(severities),
      HistoryModelConverter.toCoreIssueTypeSeverities(issueTypeSeverities), HistoryModelConverter.toCoreIssueTypes(issueTypes), null,
      null);
    // Visibility is asked for the already narrowed list only. A missing date means Instant.now()
    // at request time, page defaults to 1, and pageSize defaults to
    // ExternalApiController.DEFAULT_PAGE_SIZE parsed from its string form on each call. Page
    // values supplied by the caller are passed on unchecked here.
    return HistoryModelConverter.toApiResponse(projectIssueResolutionService.getProjectIssueResolution(branches,
      directory.findVisibleBranchIds(branches), HistoryModelConverter.toCoreStatistic(statistic), filters, q,
      date == null ? Instant.now() : date.toInstant(), null, page == null ? 1 : page,
      pageSize == null ? Integer.parseInt(ExternalApiController.DEFAULT_PAGE_SIZE) : pageSize));
  }
}
