/*
 * Builds one page of project branches with one metric's current text value and, when asked, its
 * value as of a reference date. The metric key is first resolved to a mapping ID, and an unknown
 * key yields no values rather than an error. Branches are filtered by exact value and by whether a
 * value is present, then by visibility and name. The rest are sorted with values parsed according
 * to the metric type. Reference values are fetched only for the branches on the page, and all
 * reads share one session.
 */
package org.melrovex.history.server.service;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.db.DbSession;
import org.melrovex.history.model.MeasureKeyMapping;
import org.melrovex.history.model.Pagination;
import org.melrovex.history.model.ProjectBranch;
import org.melrovex.history.model.ProjectMeasureValue;
import org.melrovex.history.model.ProjectMeasuresResponse;
import org.melrovex.history.model.ProjectMeasuresSort;
import org.melrovex.history.server.db.HistoryDbClient;
import org.springframework.stereotype.Service;

@Service
public class ProjectMeasuresService {

  private static final Logger LOG = LoggerFactory.getLogger(ProjectMeasuresService.class);

  private final HistoryDbClient dbClient;

  public ProjectMeasuresService(HistoryDbClient dbClient) {
    this.dbClient = dbClient;
  }

  public ProjectMeasuresResponse queryProjectMeasures(List<ProjectBranch> branches,
    Set<String> visibleBranchIds,
    String metricKey,
    String metricType,
    @Nullable String metricValue,
    @Nullable String nameContains,
    int pageIndex,
    int pageSize,
    @Nullable Instant referenceDate,
    List<String> sortBy,
    boolean requireValue) {
    // Sort arguments are parsed up front, before a session is opened.
    List<ProjectMeasuresSort> parsedSort = sortBy.stream()
      .map(ProjectMeasuresSort::parse)
      .toList();

    try (DbSession session = dbClient.openReadWriteSession()) {
      // An empty mapping leaves current values empty. It also gives a null metric ID later, which
      // skips the reference query.
      Optional<MeasureKeyMapping> metricMapping = dbClient.measureKeyMappingRepository().findByMetricName(session, metricKey);
      var branchIds = branches.stream()
        .map(ProjectBranch::branchId)
        .toList();
      // Values are taken at the current timestamp
      var currentValues = metricMapping.isEmpty()
        ? Map.<String, @Nullable String>of()
        : toValuesByBranch(dbClient.measureHistoryRepository()
          .findLatestProjectMeasureValues(session, branchIds, metricMapping.get().id(), null));
      var matchingBranches = branches.stream()
        .filter(branch -> matchesValue(branch, currentValues, metricValue, requireValue))
        .toList();
      var visibleBranches = matchingBranches.stream()
        .filter(branch -> visibleBranchIds.contains(branch.branchId()))
        .toList();
      // Hidden branches are those that match on value but are not visible, counted before name
      // filtering.
      var hiddenProjectCount = matchingBranches.size() - visibleBranches.size();
      var nameFilteredBranches = filterByName(visibleBranches, nameContains);
      // The total is the count after name filtering and before paging.
      var pagination = new Pagination(pageIndex, pageSize, nameFilteredBranches.size());
      // A count-only request skips sorting and the reference query.
      if (pageSize == 0) {
        return new ProjectMeasuresResponse(hiddenProjectCount, pagination, List.of());
      }

      // Otherwise, fill the page
      var pageItems = nameFilteredBranches.stream()
        .sorted(createComparator(currentValues, metricType, parsedSort))
        .skip((long) (pageIndex - 1) * pageSize)
        .limit(pageSize)
        .toList();
      // A missing mapping becomes a null metric ID here.
      var baseValues = findReferenceValues(session, pageItems, metricMapping.map(MeasureKeyMapping::id).orElse(null),
        referenceDate);
      var items = pageItems.stream()
        .map(branch -> toProjectMeasure(branch, metricKey, metricType, currentValues, baseValues))
        .toList();
      return new ProjectMeasuresResponse(hiddenProjectCount, pagination, items);
    }
  }

  /**
   * The value match is exact and case-sensitive, so a filter of "OK" excludes a stored "ok". Once
   * a filter value is given, a branch with no value always fails it. requireValue additionally
   * asks for a non-null stored text.
   */
  private static boolean matchesValue(ProjectBranch branch,
    Map<String, @Nullable String> values,
    @Nullable String value,
    boolean requireValue) {
    var currentValue = values.get(branch.branchId());
    if (value != null && !value.equals(currentValue)) {
      return false;
    }
    return !requireValue || currentValue != null;
  }

  /**
   * Only null skips the filter. An empty string keeps every branch anyway, because contains("") is
   * always true.
   */
  private static List<ProjectBranch> filterByName(List<ProjectBranch> branches, @Nullable String nameContains) {
    if (nameContains == null) {
      return branches;
    }
    var normalized = nameContains.toLowerCase(Locale.ROOT);
    return branches.stream()
      .filter(branch -> branch.projectName().toLowerCase(Locale.ROOT).contains(normalized))
      .toList();
  }

  /**
   * Returns an empty map when there is no metric ID, no reference date, or an empty page, and no
   * query runs in those cases.
   */
  private Map<String, @Nullable String> findReferenceValues(DbSession session,
    List<ProjectBranch> items,
    @Nullable Integer metricId,
    @Nullable Instant referenceDate) {
    if (metricId == null || referenceDate == null || items.isEmpty()) {
      return Map.of();
    }
    var branchIds = items.stream()
      .map(ProjectBranch::branchId)
      .toList();
    return toValuesByBranch(
      dbClient.measureHistoryRepository().findLatestProjectMeasureValues(session, branchIds, metricId, referenceDate));
  }

  /**
   * A HashMap is used because text values may be null, which Map.of and Collectors.toMap reject.
   * If a branch ID repeats, the later entry overwrites the earlier one.
   */
  private static Map<String, @Nullable String> toValuesByBranch(List<ProjectMeasureValue> values) {
    var result = new HashMap<String, @Nullable String>();
    values.forEach(value -> result.put(value.branchId(), value.textValue()));
    return result;
  }

  /**
   * The reference value is null when a branch has none or no reference date was given.
   */
  private static ProjectMeasuresResponse.ProjectMeasure toProjectMeasure(ProjectBranch branch,
    String metricKey,
    String metricType,
    Map<String, @Nullable String> currentValues,
    Map<String, @Nullable String> referenceValues) {
    var measureMetric = new ProjectMeasuresResponse.ProjectMeasureMetric(
      currentValues.get(branch.branchId()),
      metricKey,
      referenceValues.get(branch.branchId()),
      metricType);
    return new ProjectMeasuresResponse.ProjectMeasure(
      branch.branchId(),
      branch.branchName(),
      measureMetric,
      branch.projectKey(),
      branch.projectName());
  }

  /**
   * The seed comparator always returns 0, so the first real comparator decides the order. Each
   * sort applies in the given order, and project names compare case-insensitively. The branch ID
   * breaks any remaining ties.
   */
  private static Comparator<ProjectBranch> createComparator(Map<String, @Nullable String> measureValues,
    String metricType,
    List<ProjectMeasuresSort> sortBy) {
    List<Comparator<ProjectBranch>> comparators = new ArrayList<>();
    for (var sort : sortBy) {
      Comparator<ProjectBranch> comparator = switch (sort.field()) {
        case CURRENT_VALUE -> compareByMeasure(measureValues, metricType);
        case PROJECT_NAME -> Comparator.comparing(ProjectBranch::projectName, String.CASE_INSENSITIVE_ORDER);
      };
      comparators.add(sort.ascending() ? comparator : comparator.reversed());
    }

    Comparator<ProjectBranch> result = (left, right) -> 0;
    for (var comparator : comparators) {
      result = result.thenComparing(comparator);
    }
    return result.thenComparing(ProjectBranch::branchId);
  }

  /**
   * Null keys sort first in ascending order, and reversed() moves them last for descending.
   * Missing values, DATA and DISTRIB types, and unknown types all produce null keys.
   */
  private static Comparator<ProjectBranch> compareByMeasure(Map<String, @Nullable String> measureValues,
    String metricType) {
    return Comparator.comparing(
      branch -> toComparableValue(metricType, measureValues.get(branch.branchId())),
      Comparator.nullsFirst(ProjectMeasuresService::compareValues));
  }

  /**
   * Raw comparison works because every key for one request is built from the same metricType, so
   * all keys share a type.
   */
  private static int compareValues(Comparable left, Comparable right) {
    return left.compareTo(right);
  }

  /**
   * For example, INT "42" becomes 42, LEVEL "OK" becomes 1 and any other level becomes 0, and
   * RATING values compare as strings. Text that doesn't parse under a FLOAT, INT, MILLISEC or
   * WORK_DUR type throws NumberFormatException.
   */
  private static @Nullable Comparable<?> toComparableValue(String metricType, @Nullable String measureValue) {
    if (measureValue == null) {
      return null;
    }
    return switch (metricType) {
      case "BOOL" -> Boolean.parseBoolean(measureValue);
      case "FLOAT", "PERCENT" -> Double.parseDouble(measureValue);
      case "INT" -> Integer.parseInt(measureValue);
      case "LEVEL" -> "OK".equals(measureValue) ? 1 : 0;
      case "MILLISEC", "WORK_DUR" -> Long.parseLong(measureValue);
      case "RATING", "STRING" -> measureValue;
      case "DATA", "DISTRIB" -> null;
      default -> {
        LOG.warn("Unknown metric type: {}", metricType);
        yield null;
      }
    };
  }

}
