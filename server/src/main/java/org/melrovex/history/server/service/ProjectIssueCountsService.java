/*
 * Builds one page of project branches with their current issue counts and, when asked, the counts
 * as of an earlier date. getProjectIssueCounts indexes the branches by ID and rejects duplicates.
 * It reads current counts for all branches in one query, then filters by issue requirements,
 * visibility and name, and sorts and pages the rest. A second query fetches historical counts only
 * for the branches on the page. Both queries use one session and go through
 * findLatestProjectIssueCounts, whose repository call depends on the flag set at construction.
 */
package org.melrovex.history.server.service;

import java.time.Instant;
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
import org.melrovex.history.model.Pagination;
import org.melrovex.history.model.ProjectBranch;
import org.melrovex.history.model.ProjectIssueCount;
import org.melrovex.history.model.ProjectIssueCountsResponse;
import org.melrovex.history.server.db.HistoryDbClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectIssueCountsService {

  private static final String ISSUE_COUNT = "issueCount";
  private static final String PROJECT_NAME = "projectName";
  private static final String HTTP_URL_ENCODED_PLUS_CHAR = "%2B";

  private final HistoryDbClient dbClient;
  /**
   * When true, both count lookups call the repository overload that takes a trailing true
   * argument. The Spring-injected constructor always sets it to false.
   */
  private final boolean useCloudStatusSemantics;

  @Autowired
  public ProjectIssueCountsService(HistoryDbClient dbClient) {
    this(dbClient, false);
  }

  public ProjectIssueCountsService(HistoryDbClient dbClient, boolean useCloudStatusSemantics) {
    this.dbClient = dbClient;
    this.useCloudStatusSemantics = useCloudStatusSemantics;
  }

  public ProjectIssueCountsResponse getProjectIssueCounts(List<ProjectBranch> branches,
    Set<String> visibleBranchIds,
    IssueCountHistoryFilters filters, @Nullable String nameContains,
    @Nullable Instant referenceDate,
    int pageIndex, int pageSize,
    List<String> sortBy, boolean requireIssues) {

    // LinkedHashMap keeps the input order of the IDs. A repeated branch ID throws
    // IllegalArgumentException before any session is opened.
    var branchesById = branches.stream()
      .collect(Collectors.toMap(
        ProjectBranch::branchId,
        Function.identity(),
        (first, second) -> {
          throw new IllegalArgumentException("Duplicate project branch ID: " + first.branchId());
        },
        LinkedHashMap::new));
    var branchIds = List.copyOf(branchesById.keySet());
    // Both count queries share this session, and try-with-resources closes it even when sorting or
    // paging throws.
    try (var session = dbClient.openReadWriteSession()) {
      // Issue count is calculated at the current timestamp
      var currentCounts = findLatestProjectIssueCounts(session, branchIds, filters, null);
      // Issue filtering happens before the visibility check so that the hidden count can be taken
      // from the difference between these two lists.
      var matchingBranches = branches.stream()
        .filter(branch -> matchesIssueRequirements(branch, currentCounts, filters, requireIssues))
        .toList();
      var visibleBranches = matchingBranches.stream()
        .filter(branch -> visibleBranchIds.contains(branch.branchId()))
        .toList();
      var nameFilteredBranches = filterByName(visibleBranches, nameContains);

      // pageIndex is 1-based. With pageSize 20 and pageIndex 3, the stream skips 40 items and
      // keeps items 41 to 60. The long cast keeps the product from overflowing int. A pageIndex
      // below 1 gives a negative skip, which Stream.skip rejects with IllegalArgumentException.
      var filteredSorted = nameFilteredBranches.stream()
        .sorted(buildComparator(sortBy, currentCounts))
        .skip((long) pageSize * (pageIndex - 1))
        .limit(pageSize)
        .toList();

      // If requested, retrieve historical counts
      var referenceCounts = referenceDate != null && !filteredSorted.isEmpty()
        ? findLatestProjectIssueCounts(
        session,
        filteredSorted.stream().map(ProjectBranch::branchId).toList(),
        filters,
        referenceDate)
        : Map.<String, Long>of();

      // Fill the page
      var projectIssueCounts = filteredSorted.stream()
        .map(branch -> new ProjectIssueCount(
          branch.branchId(),
          branch.projectName(),
          branch.projectKey(),
          branch.branchName(),
          currentCounts.getOrDefault(branch.branchId(), 0L),
          referenceCounts.get(branch.branchId())))
        .toList();

      // The hidden count covers branches that pass the issue filter but are not visible, counted
      // before name filtering. The pagination total is the size after name filtering and before
      // paging.
      return new ProjectIssueCountsResponse(
        matchingBranches.size() - visibleBranches.size(),
        projectIssueCounts,
        new Pagination(pageIndex, pageSize, nameFilteredBranches.size()));
    }
  }

  /**
   * A null atOrBefore asks for the latest counts with no date limit.
   */
  private Map<String, Long> findLatestProjectIssueCounts(DbSession session,
    List<String> branchIds,
    IssueCountHistoryFilters filters,
    @Nullable Instant atOrBefore) {
    return useCloudStatusSemantics
      ? dbClient.issueCountHistoryRepository().findLatestProjectIssueCounts(session, branchIds, filters, atOrBefore, true)
      : dbClient.issueCountHistoryRepository().findLatestProjectIssueCounts(session, branchIds, filters, atOrBefore);
  }

  /**
   * With dimension filters set, a branch missing from the counts map is dropped even when
   * requireIssues is false. With requireIssues set, a count of 0 also drops the branch, for
   * example count 0 fails and count 3 passes.
   */
  private static boolean matchesIssueRequirements(ProjectBranch branch,
    Map<String, Long> currentCounts,
    IssueCountHistoryFilters filters,
    boolean requireIssues) {
    var issueCount = currentCounts.get(branch.branchId());
    if (filters.hasDimensionFilters() && issueCount == null) {
      return false;
    }
    return !requireIssues || (issueCount != null && issueCount > 0);
  }

  /**
   * A null or empty filter returns the list unchanged. Otherwise the match is a case-insensitive
   * substring test under Locale.ROOT.
   */
  private static List<ProjectBranch> filterByName(List<ProjectBranch> branches, @Nullable String nameContains) {
    if (nameContains == null || nameContains.isEmpty()) {
      return branches;
    }
    var normalizedName = nameContains.toLowerCase(Locale.ROOT);
    return branches.stream()
      .filter(branch -> branch.projectName().toLowerCase(Locale.ROOT).contains(normalizedName))
      .toList();
  }

  /**
   * Sort arguments apply in the given order, and each later one only breaks ties left by the
   * earlier ones. The branch ID is always the final tie-breaker, so the order is deterministic and
   * pages don't overlap between requests. An empty sortBy sorts by branch ID alone.
   */
  private static Comparator<ProjectBranch> buildComparator(List<String> sortBy,
    Map<String, Long> currentCounts) {
    Comparator<ProjectBranch> comparator = null;
    for (var sortArgument : sortBy) {
      var fieldComparator = parseComparator(sortArgument, currentCounts);
      comparator = comparator == null ? fieldComparator : comparator.thenComparing(fieldComparator);
    }

    var branchIdTieBreaker = Comparator.comparing(ProjectBranch::branchId);
    return comparator == null ? branchIdTieBreaker : comparator.thenComparing(branchIdTieBreaker);
  }

  /**
   * For example, "-issueCount" sorts by current count descending, with missing counts taken as 0.
   * "+projectName" sorts by lowercased name ascending. "issueCount" without a sign, or "+" alone,
   * is rejected.
   */
  private static Comparator<ProjectBranch> parseComparator(String sortArgument, Map<String, Long> currentCounts) {
    var value = normalizeAscendingPrefix(sortArgument);

    if (value.length() < 2 || (value.charAt(0) != '+' && value.charAt(0) != '-')) {
      throw new IllegalArgumentException(
        "Invalid sort argument '%s'. Expected value with format [+-]fieldName.".formatted(value));
    }
    Comparator<ProjectBranch> comparator = switch (value.substring(1)) {
      case ISSUE_COUNT -> Comparator.comparing(branch -> currentCounts.getOrDefault(branch.branchId(), 0L));
      case PROJECT_NAME ->
        Comparator.comparing(branch -> branch.projectName().toLowerCase(Locale.ROOT));
      default -> throw new IllegalArgumentException(
        "Invalid sort field: %s. Allowed fields are: [%s, %s]".formatted(value.substring(1), ISSUE_COUNT, PROJECT_NAME));
    };
    return value.charAt(0) == '-' ? comparator.reversed() : comparator;
  }

  /**
   * Only one leading character is rewritten. " issueCount" becomes "+issueCount", and both
   * "%2BprojectName" and "%2bprojectName" become "+projectName" because regionMatches ignores
   * case.
   */
  private static String normalizeAscendingPrefix(String sortArgument) {
    // A leading '+' may arrive decoded as a space or still URL-encoded
    if (sortArgument.startsWith(" ")) {
      return "+" + sortArgument.substring(1);
    }
    if (sortArgument.regionMatches(true, 0, HTTP_URL_ENCODED_PLUS_CHAR, 0, HTTP_URL_ENCODED_PLUS_CHAR.length())) {
      return "+" + sortArgument.substring(HTTP_URL_ENCODED_PLUS_CHAR.length());
    }
    return sortArgument;
  }

}
