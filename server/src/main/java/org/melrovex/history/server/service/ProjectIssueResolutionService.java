/*
 * Ranks project branches by a resolution statistic and returns one page of them, each with an
 * optional trend percentage against an earlier date. Page limits, duplicate branch IDs, name
 * filtering and visibility are all handled before the database is touched, and an empty visible
 * set returns at once. The statistic is then queried as of asOfDate for every visible branch and
 * sorted by value descending. After paging, a second query at trendSince runs only for the
 * branches on the page.
 */
package org.melrovex.history.server.service;

import java.time.Instant;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.sonar.db.DbSession;
import org.melrovex.history.model.IssueCountHistoryFilters;
import org.melrovex.history.model.IssueResolutionStatistic;
import org.melrovex.history.model.Pagination;
import org.melrovex.history.model.ProjectBranch;
import org.melrovex.history.model.ProjectIssueResolution;
import org.melrovex.history.model.ProjectIssueResolutionQuery;
import org.melrovex.history.model.ProjectIssueResolutionResponse;
import org.melrovex.history.model.ProjectIssueResolutionValue;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.repository.IssueTtrHistoryRepository;
import org.springframework.stereotype.Service;

@Service
public class ProjectIssueResolutionService {

  private final HistoryDbClient dbClient;

  public ProjectIssueResolutionService(HistoryDbClient dbClient) {
    this.dbClient = dbClient;
  }

  public ProjectIssueResolutionResponse getProjectIssueResolution(List<ProjectBranch> branches,
    Set<String> visibleBranchIds,
    IssueResolutionStatistic statistic,
    @Nullable IssueCountHistoryFilters filters,
    @Nullable String nameContains,
    Instant asOfDate,
    @Nullable Instant trendSince,
    int pageIndex,
    int pageSize) {

    // Validation runs first, so bad page arguments fail even when no branch would be visible.
    validatePage(pageIndex, pageSize);

    var branchesById = branches.stream()
      .collect(Collectors.toMap(
        ProjectBranch::branchId,
        Function.identity(),
        (first, second) -> {
          throw new IllegalArgumentException("Duplicate project branch ID: " + first.branchId());
        },
        LinkedHashMap::new));

    // Null filters count as having no dimension filters and are passed into the queries unchanged.
    var hasDimensionFilters = filters != null && filters.hasDimensionFilters();
    var nameMatchingBranches = filterByName(branchesById.values(), nameContains);
    var visibleBranches = nameMatchingBranches.stream()
      .filter(branch -> visibleBranchIds.contains(branch.branchId()))
      .toList();

    // With no visible branches the total is 0 and no session is opened.
    if (visibleBranches.isEmpty()) {
      return emptyResponse(statistic, pageIndex, pageSize);
    }

    // Without dimension filters every visible branch counts toward the total, so a count-only
    // request (pageSize 0) needs no query. With dimension filters, the query must run to find
    // which branches have a value.
    if (!hasDimensionFilters && pageSize == 0) {
      return new ProjectIssueResolutionResponse(
        statistic,
        List.of(),
        new Pagination(pageIndex, pageSize, visibleBranches.size()));
    }

    try (var session = dbClient.openReadWriteSession()) {
      // Statistics are calculated as of the requested date
      var currentQuery = new ProjectIssueResolutionQuery(branchIds(visibleBranches), asOfDate, filters);
      var currentValues = queryValues(session, statistic, currentQuery);
      // Without dimension filters, branches that have no value stay in the list and sort as 0.
      var matchingBranches = hasDimensionFilters
        ? visibleBranches.stream()
          .filter(branch -> currentValues.containsKey(branch.branchId()))
          .toList()
        : visibleBranches;
      // pageIndex is 1-based. With pageSize 50 and pageIndex 2, items 51 to 100 are kept. The long
      // cast keeps the product from overflowing int.
      var pageItems = matchingBranches.stream()
        .sorted(buildComparator(currentValues))
        .skip((long) pageSize * (pageIndex - 1))
        .limit(pageSize)
        .toList();
      var pagination = new Pagination(pageIndex, pageSize, matchingBranches.size());

      // This is reached with pageSize 0 when dimension filters are set, or when the page lies past
      // the end. Either case skips the trend query.
      if (pageSize == 0 || pageItems.isEmpty()) {
        return new ProjectIssueResolutionResponse(statistic, List.of(), pagination);
      }

      // If requested, retrieve historical statistics
      var baseValues = trendSince == null
        ? Map.<String, Long>of()
        : queryValues(session, statistic, new ProjectIssueResolutionQuery(branchIds(pageItems), trendSince, filters));

      // Fill the page
      var itemsPage = pageItems.stream()
        .map(branch -> new ProjectIssueResolution(
          branch.branchId(),
          branch.projectName(),
          branch.projectKey(),
          branch.branchName(),
          currentValues.getOrDefault(branch.branchId(), 0L),
          calculateTrendPercentage(
            currentValues.getOrDefault(branch.branchId(), 0L),
            baseValues.get(branch.branchId())))
        )
        .toList();

      return new ProjectIssueResolutionResponse(statistic, itemsPage, pagination);
    }
  }

  /**
   * The switch covers every statistic with no default. Null values are dropped, so a branch with a
   * null value and a branch with no row both end up absent from the map. Collectors.toMap throws
   * IllegalStateException if the results repeat a branch ID.
   */
  private Map<String, Long> queryValues(DbSession session, IssueResolutionStatistic statistic,
    ProjectIssueResolutionQuery query) {
    IssueTtrHistoryRepository repository = dbClient.issueTtrHistoryRepository();
    List<ProjectIssueResolutionValue> values = switch (statistic) {
      case MTTR -> repository.queryProjectMttr(session, query);
      case RECENT_MTTR -> repository.queryProjectRecentMttr(session, query);
      case RESOLVED_ISSUES -> repository.queryProjectResolvedIssues(session, query);
    };
    return values.stream()
      .filter(value -> value.value() != null)
      .collect(Collectors.toMap(ProjectIssueResolutionValue::branchId, ProjectIssueResolutionValue::value));
  }

  /**
   * A null or empty filter returns an immutable copy of all branches. Otherwise the match is a
   * case-insensitive substring test under Locale.ROOT.
   */
  private static List<ProjectBranch> filterByName(Collection<ProjectBranch> branches, @Nullable String nameContains) {
    if (nameContains == null || nameContains.isEmpty()) {
      return List.copyOf(branches);
    }
    var normalizedName = nameContains.toLowerCase(Locale.ROOT);
    return branches.stream()
      .filter(branch -> branch.projectName().toLowerCase(Locale.ROOT).contains(normalizedName))
      .toList();
  }

  private static List<String> branchIds(Collection<ProjectBranch> branches) {
    return branches.stream().map(ProjectBranch::branchId).toList();
  }

  /**
   * Highest value comes first, with missing values taken as 0. Ties are broken by lowercased
   * project name and then by branch ID, so paging is stable.
   */
  private static Comparator<ProjectBranch> buildComparator(Map<String, Long> currentValues) {
    return Comparator.comparingLong((ProjectBranch branch) -> currentValues.getOrDefault(branch.branchId(), 0L))
      .reversed()
      .thenComparing(branch -> branch.projectName().toLowerCase(Locale.ROOT))
      .thenComparing(ProjectBranch::branchId);
  }

  /**
   * Returns null when there is no base value, or when the base is 0, which avoids dividing by
   * zero. For example, current 30 and base 20 give (30 - 20) * 100 / 20 = 50.0, and current 10 and
   * base 20 give -50.0. The cast to double comes before the division, so the result is not
   * truncated.
   */
  private static @Nullable Double calculateTrendPercentage(long currentValue, @Nullable Long trendBaseValue) {
    if (trendBaseValue == null || trendBaseValue == 0) {
      return null;
    }
    return ((double) (currentValue - trendBaseValue)) * 100 / trendBaseValue;
  }

  /**
   * Total 0 is used because no branch is visible.
   */
  private static ProjectIssueResolutionResponse emptyResponse(IssueResolutionStatistic statistic,
    int pageIndex,
    int pageSize) {
    return new ProjectIssueResolutionResponse(statistic, List.of(), new Pagination(pageIndex, pageSize, 0));
  }

  /**
   * pageIndex must be at least 1, and pageSize must be between 0 and 5000 inclusive. pageSize 0 is
   * allowed and returns only the total.
   */
  private static void validatePage(int pageIndex, int pageSize) {
    if (pageIndex < 1) {
      throw new IllegalArgumentException("pageIndex must be greater than or equal to 1");
    }
    if (pageSize < 0 || pageSize > 5000) {
      throw new IllegalArgumentException("pageSize must be between 0 and 5000");
    }
  }
}
