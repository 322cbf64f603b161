/*
 * Serves four read-only GET endpoints and answers their OPTIONS requests with an empty 200, with
 * cross-origin access opened by the class-level @CrossOrigin. Each GET handler checks or converts
 * its request parameters, resolves projects or branches through the directory, passes core-typed
 * values to one of four services, and maps the service result back to an API response through
 * HistoryModelConverter. The two history handlers validate a date range and entity type first; the
 * two listing handlers gather branches and hand the service both that list and the result of
 * findVisibleBranchIds for it, along with paging and sort arguments.
 */
package org.melrovex.history.api.rest;

import java.time.Clock;
import java.time.OffsetDateTime;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.api.HistoryControllerUtils;
import org.melrovex.history.api.ProjectDirectory;
import org.melrovex.history.api.mapper.HistoryModelConverter;
import org.melrovex.history.api.model.HistoryEntityType;
import org.melrovex.history.api.model.IssueCountDistributionType;
import org.melrovex.history.api.model.IssueCountHistoryResponse;
import org.melrovex.history.api.model.IssueCountStatus;
import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.IssueType;
import org.melrovex.history.api.model.IssueTypeSeverity;
import org.melrovex.history.api.model.MeasuresHistoryResponse;
import org.melrovex.history.api.model.ProjectCollectionHistoryEntityType;
import org.melrovex.history.api.model.ProjectIssueCountsResponse;
import org.melrovex.history.api.model.ProjectMeasuresResponse;
import org.melrovex.history.server.service.IssueCountHistoryService;
import org.melrovex.history.server.service.MeasuresHistoryService;
import org.melrovex.history.server.service.ProjectIssueCountsService;
import org.melrovex.history.server.service.ProjectMeasuresService;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The External API endpoints: GET on the four paths whose CORS preflight CorsApi answers. They
 * alone allow cross-origin calls.
 */
@CrossOrigin
@RestController
public class ExternalApiController implements CorsApi {

  /** Page size of a listing when none is asked. */
  static final String DEFAULT_PAGE_SIZE = "100";

  /**
   * The services and the directory arrive only through the constructor and stay final, so the one
   * controller instance is shared across requests without mutable state.
   */
  private final IssueCountHistoryService issueCountHistoryService;
  private final MeasuresHistoryService measuresHistoryService;
  private final ProjectIssueCountsService projectIssueCountsService;
  private final ProjectMeasuresService projectMeasuresService;
  private final ProjectDirectory directory;

  public ExternalApiController(IssueCountHistoryService issueCountHistoryService, MeasuresHistoryService measuresHistoryService,
    ProjectIssueCountsService projectIssueCountsService, ProjectMeasuresService projectMeasuresService, ProjectDirectory directory) {
    this.issueCountHistoryService = issueCountHistoryService;
    this.measuresHistoryService = measuresHistoryService;
    this.projectIssueCountsService = projectIssueCountsService;
    this.projectMeasuresService = projectMeasuresService;
    this.directory = directory;
  }

  @Override
  public ResponseEntity<Void> issueCountHistoryOptions() {
    return ResponseEntity.ok().build();
  }

  @Override
  public ResponseEntity<Void> measuresHistoryOptions() {
    return ResponseEntity.ok().build();
  }

  @Override
  public ResponseEntity<Void> projectIssueCountsOptions() {
    return ResponseEntity.ok().build();
  }

  @Override
  public ResponseEntity<Void> projectMeasuresOptions() {
    return ResponseEntity.ok().build();
  }

  /**
   * Impacts are "SOFTWARE_QUALITY:SEVERITY" pairs, as the service parses them.
   */
  @GetMapping(PATH_ISSUE_COUNT_HISTORY_OPTIONS)
  public IssueCountHistoryResponse getIssueCountHistory(
    @RequestParam String projectKey,
    @RequestParam HistoryEntityType entityType,
    @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime startDate,
    @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @Nullable OffsetDateTime endDate,
    @RequestParam(required = false) @Nullable List<IssueType> issueTypes,
    @RequestParam(required = false) @Nullable List<String> rules,
    @RequestParam(required = false) @Nullable List<IssueSeverity> severities,
    @RequestParam(required = false) @Nullable List<IssueTypeSeverity> issueTypeSeverities,
    @RequestParam(required = false) @Nullable List<String> impacts,
    @RequestParam(required = false) @Nullable IssueCountDistributionType distributionType,
    @RequestParam(required = false) @Nullable List<IssueCountStatus> issueCountStatuses) {
    // Runs before any lookup, so whatever the helper does with a bad range happens before the
    // directory or service is touched; endDate may be null, and the helper receives the system UTC
    // clock.
    var range = HistoryControllerUtils.ensureValidDateRange(startDate, endDate, Clock.systemUTC());
    // The API enum is turned into the core entity type once and used both for the project lookup
    // and for the service call, so the two always agree.
    var coreEntityType = HistoryControllerUtils.ensureValidEntityType(entityType);
    // Converter calls map each optional API list to its core form, while rules and impacts pass
    // through as raw strings; the service's argument order differs from the request's parameter
    // order.
    return HistoryModelConverter.toApiResponse(issueCountHistoryService.queryIssueCountHistory(
      directory.findEntityId(projectKey, coreEntityType), coreEntityType, range.start(), range.end(), rules,
      HistoryModelConverter.toCoreSeverities(severities), HistoryModelConverter.toCoreIssueTypeSeverities(issueTypeSeverities),
      HistoryModelConverter.toCoreIssueTypes(issueTypes), HistoryModelConverter.toCoreStatuses(issueCountStatuses), impacts,
      HistoryModelConverter.toCoreDistribution(distributionType)));
  }

  @GetMapping(PATH_MEASURES_HISTORY_OPTIONS)
  public MeasuresHistoryResponse getMeasuresHistory(
    @RequestParam String projectKey,
    @RequestParam HistoryEntityType entityType,
    @RequestParam List<String> metricKeys,
    @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) OffsetDateTime startDate,
    @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @Nullable OffsetDateTime endDate) {
    // Same checks in the same order as the issue count history handler: range and entity type
    // first, then the key lookup.
    var range = HistoryControllerUtils.ensureValidDateRange(startDate, endDate, Clock.systemUTC());
    var coreEntityType = HistoryControllerUtils.ensureValidEntityType(entityType);
    // metricKeys is required and passed through unchanged; the range's start and end, not the raw
    // dates, reach the service.
    return HistoryModelConverter.toApiResponse(measuresHistoryService.queryMeasuresHistory(
      directory.findEntityId(projectKey, coreEntityType), coreEntityType, metricKeys, range.start(), range.end()));
  }

  /**
   * Counts now, and at referenceDate when given, of the main branches the collection holds (every
   * project without one); the projects the caller may not see count as hidden.
   */
  @GetMapping(PATH_PROJECT_ISSUE_COUNTS_OPTIONS)
  public ProjectIssueCountsResponse getProjectIssueCounts(
    @RequestParam(required = false) @Nullable String collectionKey,
    @RequestParam(required = false) @Nullable ProjectCollectionHistoryEntityType collectionType,
    @RequestParam(required = false) @Nullable String q,
    @RequestParam(required = false) @Nullable List<IssueType> issueTypes,
    @RequestParam(required = false) @Nullable List<String> rules,
    @RequestParam(required = false) @Nullable List<IssueSeverity> severities,
    @RequestParam(required = false) @Nullable List<IssueTypeSeverity> issueTypeSeverities,
    @RequestParam(required = false) @Nullable List<String> impacts,
    @RequestParam(required = false) @Nullable List<IssueCountStatus> issueCountStatuses,
    @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @Nullable OffsetDateTime referenceDate,
    @RequestParam(defaultValue = "false") boolean requireIssues,
    @RequestParam(required = false) @Nullable String sort,
    @RequestParam(defaultValue = "1") int page,
    @RequestParam(defaultValue = DEFAULT_PAGE_SIZE) int pageSize) {
    // Both collection parameters may be null; they go to the directory as they are, with the
    // collection type first converted to its core form.
    var branches = directory.findBranches(collectionKey, HistoryModelConverter.toCoreCollectionType(collectionType));
    // Filters are built once by the static helper of the history service, from rules, severities,
    // type-severities, types, statuses and impacts in the same order the history endpoint passes
    // them.
    var filters = IssueCountHistoryService.buildFilters(rules, HistoryModelConverter.toCoreSeverities(severities),
      HistoryModelConverter.toCoreIssueTypeSeverities(issueTypeSeverities), HistoryModelConverter.toCoreIssueTypes(issueTypes),
      HistoryModelConverter.toCoreStatuses(issueCountStatuses), impacts);
    // The service receives both the full branch list and the visible ids found for that same list.
    // referenceDate becomes an Instant or stays null. page defaults to 1 and pageSize to 100, so a
    // bare request asks for the first 100 rows.
    return HistoryModelConverter.toApiResponse(projectIssueCountsService.getProjectIssueCounts(branches,
      directory.findVisibleBranchIds(branches), filters, q, referenceDate == null ? null : referenceDate.toInstant(), page, pageSize,
      sortArguments(sort), requireIssues));
  }

  /**
   * The metric type comes with the key: the service sorts and reports values by it.
   */
  @GetMapping(PATH_PROJECT_MEASURES_OPTIONS)
  public ProjectMeasuresResponse getProjectMeasures(
    @RequestParam String metricKey,
    @RequestParam String metricType,
    @RequestParam(required = false) @Nullable String metricValue,
    @RequestParam(required = false) @Nullable String collectionKey,
    @RequestParam(required = false) @Nullable ProjectCollectionHistoryEntityType collectionType,
    @RequestParam(required = false) @Nullable String q,
    @RequestParam(required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) @Nullable OffsetDateTime referenceDate,
    @RequestParam(defaultValue = "false") boolean requireValue,
    @RequestParam(required = false) @Nullable String sort,
    @RequestParam(defaultValue = "1") int page,
    @RequestParam(defaultValue = DEFAULT_PAGE_SIZE) int pageSize) {
    // Branch lookup is the same as in the issue counts handler, so both listings cover the same
    // branches for the same collection parameters.
    var branches = directory.findBranches(collectionKey, HistoryModelConverter.toCoreCollectionType(collectionType));
    // Mind the service's argument order: page and pageSize come before referenceDate here, unlike
    // the issue counts call; metricType and the optional metricValue pass through as raw strings.
    return HistoryModelConverter.toApiResponse(projectMeasuresService.queryProjectMeasures(branches,
      directory.findVisibleBranchIds(branches), metricKey, metricType, metricValue, q, page, pageSize,
      referenceDate == null ? null : referenceDate.toInstant(), sortArguments(sort), requireValue));
  }

  /**
   * Splits the raw value on commas without trimming: a leading '+' arrives decoded as a space,
   * which the services read as ascending.
   */
  private static List<String> sortArguments(@Nullable String sort) {
    // Example: sort="+name,-value" arrives as " name,-value" and becomes [" name", "-value"],
    // while a missing parameter gives an empty list rather than null.
    return sort == null ? List.of() : List.of(StringUtils.commaDelimitedListToStringArray(sort));
  }
}
