/*
 * Builds daily issue count and issue density histories for an entity over a date range, and
 * deletes an entity's stored rows. A request is validated and turned into an
 * IssueCountHistoryQuery. The rows read from the repository are moved to UTC midnight and their
 * dimension codes mapped to names. Gaps are then filled by carrying each dimension's last value
 * forward one day at a time up to the end instant. Count history groups these rows by day, while
 * density history joins them with daily ncloc from MeasuresHistoryService and scales the result to
 * issues per 1,000 lines.
 */
package org.melrovex.history.server.service;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.db.DbSession;
import org.melrovex.history.HistoryServiceUtils;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.IssueCountDistribution;
import org.melrovex.history.model.IssueCountHistoryDistribution;
import org.melrovex.history.model.IssueCountHistoryFilters;
import org.melrovex.history.model.IssueCountHistoryImpactFilter;
import org.melrovex.history.model.IssueCountHistoryPoint;
import org.melrovex.history.model.IssueCountHistoryQuery;
import org.melrovex.history.model.IssueCountHistoryQueryRow;
import org.melrovex.history.model.IssueCountHistoryResponse;
import org.melrovex.history.model.IssueCountSeverity;
import org.melrovex.history.model.IssueCountStatus;
import org.melrovex.history.model.IssueDensityDistribution;
import org.melrovex.history.model.IssueDensityHistoryPoint;
import org.melrovex.history.model.IssueDensityHistoryResponse;
import org.melrovex.history.model.IssueType;
import org.melrovex.history.model.IssueTypeSeverity;
import org.melrovex.history.model.MeasureHistoryItem;
import org.melrovex.history.model.MeasuresHistoryResponse;
import org.melrovex.history.model.SoftwareQualityRatings;
import org.melrovex.history.server.db.HistoryDbClient;
import org.springframework.stereotype.Service;

@Service
public class IssueCountHistoryService {

  private static final Logger LOG = LoggerFactory.getLogger(IssueCountHistoryService.class);

  private final HistoryDbClient dbClient;
  private final MeasuresHistoryService measuresHistoryService;

  public IssueCountHistoryService(HistoryDbClient dbClient, MeasuresHistoryService measuresHistoryService) {
    this.dbClient = dbClient;
    this.measuresHistoryService = measuresHistoryService;
  }

  /**
   * Query issue count history and return structured response with distribution data.
   */
  public IssueCountHistoryResponse queryIssueCountHistory(
    String entityId,
    EntityType entityType,
    Instant startInstant,
    @Nullable Instant endInstant,
    @Nullable List<String> ruleKeys,
    @Nullable List<IssueCountSeverity> severities,
    @Nullable List<IssueTypeSeverity> typeSeverities,
    @Nullable List<IssueType> issueTypes,
    @Nullable List<IssueCountStatus> statuses,
    @Nullable List<String> impacts,
    @Nullable IssueCountDistribution sliceBy) {
    LOG.debug("queryIssueCountHistory: entityId={}, entityType={}, start={}, end={}, sliceBy={}",
        entityId, entityType, startInstant, endInstant, sliceBy);

    // Validation happens before any query is built, so a bad range fails without touching the
    // database.
    HistoryServiceUtils.assertValidDateRange(startInstant, endInstant, Clock.systemUTC());

    IssueCountHistoryQuery query = buildIssueCountHistoryQuery(
      entityId,
      entityType,
      startInstant,
      endInstant,
      ruleKeys,
      severities,
      typeSeverities,
      issueTypes,
      statuses,
      impacts,
      sliceBy);

    // The map keeps the newest-first order produced by interpolateHistory, so the points come out
    // newest first without another sort.
    Map<Instant, List<IssueCountHistoryQueryRow>> rowsByDate = this.query(query);

    List<IssueCountHistoryPoint> history = rowsByDate.entrySet().stream()
      .map(entry -> new IssueCountHistoryPoint(entry.getKey(),
        sortDistribution(entry.getValue().stream()
          .map(row -> new IssueCountHistoryDistribution(row.dimension(), row.value()))
          .toList(), sliceBy)))
      .toList();

    // history.size() counts days, not rows, because each point holds every dimension of one day.
    LOG.info("queryIssueCountHistory complete: entity={} ({}), {} days, sliceBy={}",
        entityId, entityType, history.size(), sliceBy != null ? sliceBy : "NONE");
    return new IssueCountHistoryResponse(history);
  }

  /**
   * Query issue density history (number of issues per 1,000 lines of non-commented code).
   * Combines IC history with NCLOC history to calculate density.
   *
   * @param entityId the entity ID
   * @param entityType the entity type
   * @param startInstant start of date range (inclusive)
   * @param endInstant end of date range (inclusive), can be null for "now"
   * @param ruleKeys filter by specific rule keys
   * @param severities filter by severities
   * @param typeSeverities filter by type & severities
   * @param issueTypes filter by issue types
   * @param statuses filter by statuses
   * @param impacts filter by impacts (format: "QUALITY:SEVERITY")
   * @param sliceBy optional grouping dimension
   * @return issue density history response
   */
  public IssueDensityHistoryResponse queryIssueDensityHistory(
    String entityId,
    EntityType entityType,
    Instant startInstant,
    @Nullable Instant endInstant,
    @Nullable List<String> ruleKeys,
    @Nullable List<IssueCountSeverity> severities,
    @Nullable List<IssueTypeSeverity> typeSeverities,
    @Nullable List<IssueType> issueTypes,
    @Nullable List<IssueCountStatus> statuses,
    @Nullable List<String> impacts,
    @Nullable IssueCountDistribution sliceBy) {
    // The same range check as the count history runs here, before either the count query or the
    // ncloc query.
    HistoryServiceUtils.assertValidDateRange(startInstant, endInstant, Clock.systemUTC());

    // Counts are read to the end of the end day, as ncloc is, so that both give that day's closing
    // state.
    IssueCountHistoryQuery issueCountQuery = buildIssueCountHistoryQuery(
        entityId, entityType, startInstant,
        endInstant == null ? null : HistoryServiceUtils.endOfUtcDay(endInstant), ruleKeys,
        severities, typeSeverities, issueTypes, statuses, impacts, sliceBy);

    Map<Instant, List<IssueCountHistoryQueryRow>> issueCountHistory = query(issueCountQuery);

    // Get effective end instant (endInstant if set, otherwise now)
    Instant effectiveEndInstant = (endInstant != null) ? endInstant : Instant.now();
    // Both dates are taken in UTC, so an instant late in the evening UTC still counts as that same
    // calendar day.
    LocalDate startDate = startInstant.atZone(ZoneOffset.UTC).toLocalDate();
    LocalDate endDate = effectiveEndInstant.atZone(ZoneOffset.UTC).toLocalDate();
    // The ncloc query runs from the start day's midnight to the end day's midnight, so its items
    // can be matched to count rows keyed by UTC midnight.
    MeasuresHistoryResponse nclocHistory = measuresHistoryService.queryMeasuresHistory(
        entityId,
        entityType,
        List.of("ncloc"),
        startDate.atStartOfDay(ZoneOffset.UTC).toInstant(),
        endDate.atStartOfDay(ZoneOffset.UTC).toInstant());

    Map<Instant, MeasureHistoryItem> nclocByDate = indexNclocByDate(nclocHistory.measuresHistory());
    // Days are walked in ascending order here, which is why the list is re-sorted newest first
    // afterwards.
    List<IssueDensityHistoryPoint> densityHistory = buildDensityHistory(
        startDate, endDate, issueCountHistory, nclocByDate, sliceBy);

    // Sort descending by date (most recent first)
    densityHistory.sort(Comparator.comparing(IssueDensityHistoryPoint::date).reversed());

    return new IssueDensityHistoryResponse(densityHistory);
  }

  /**
   * The index is keyed by item date; if two items share a date, putIfAbsent keeps the first and
   * ignores the later ones.
   */
  private static Map<Instant, MeasureHistoryItem> indexNclocByDate(List<MeasureHistoryItem> nclocHistory) {
    Map<Instant, MeasureHistoryItem> nclocByDate = new LinkedHashMap<>();
    nclocHistory.forEach(item -> nclocByDate.putIfAbsent(item.date(), item));
    return nclocByDate;
  }

  /**
   * datesUntil excludes its bound, so adding one day makes endDate inclusive; when the start and
   * end dates are the same, exactly one day is visited.
   */
  private static List<IssueDensityHistoryPoint> buildDensityHistory(
    LocalDate startDate,
    LocalDate endDate,
    Map<Instant, List<IssueCountHistoryQueryRow>> issueCountHistory,
    Map<Instant, MeasureHistoryItem> nclocByDate,
    @Nullable IssueCountDistribution sliceBy) {
    List<IssueDensityHistoryPoint> densityHistory = new ArrayList<>();
    startDate.datesUntil(endDate.plusDays(1))
        .forEach(date -> addDensityHistoryPoint(date, issueCountHistory, nclocByDate, sliceBy, densityHistory));
    return densityHistory;
  }

  private static void addDensityHistoryPoint(
    LocalDate date,
    Map<Instant, List<IssueCountHistoryQueryRow>> issueCountHistory,
    Map<Instant, MeasureHistoryItem> nclocByDate,
    @Nullable IssueCountDistribution sliceBy,
    List<IssueDensityHistoryPoint> densityHistory) {
    // The key must match a count-history key exactly, otherwise the lookup misses and the day is
    // skipped.
    Instant dateInstant = date.atStartOfDay(ZoneOffset.UTC).toInstant();
    List<IssueCountHistoryQueryRow> issueCountDistribution = issueCountHistory.getOrDefault(dateInstant, List.of());
    // A day with no count rows adds no point, even if ncloc is known for that day.
    if (issueCountDistribution.isEmpty()) {
      return;
    }

    // When ncloc is missing for the day, every entry still appears but with a null density.
    List<IssueDensityDistribution> densityDistribution = buildDensityDistribution(issueCountDistribution, getNcloc(
        nclocByDate.get(dateInstant)));
    sortDensityDistribution(densityDistribution, sliceBy);

    densityHistory.add(new IssueDensityHistoryPoint(dateInstant, densityDistribution));
  }

  private static List<IssueDensityDistribution> buildDensityDistribution(
    List<IssueCountHistoryQueryRow> issueCountDistribution,
    @Nullable Long ncloc) {
    // The stream result is copied into an ArrayList because sortDensityDistribution sorts the list
    // in place.
    return new ArrayList<>(issueCountDistribution.stream()
      .map(issueCount -> new IssueDensityDistribution(
        issueCount.dimension(),
        calculateIssueDensity(issueCount.value(), ncloc)))
      .toList());
  }

  @Nullable
  private static Double calculateIssueDensity(int issueCount, @Nullable Long ncloc) {
    // A missing, zero or negative ncloc gives null instead of dividing by zero or producing a
    // negative density.
    if (ncloc == null || ncloc <= 0) {
      return null;
    }
    // For example, 25 issues over 5000 ncloc gives 25 / 5000 = 0.005, times 1000 = 5.0 issues per
    // thousand lines.
    return ((double) issueCount / ncloc) * 1000.0;
  }

  private static void sortDensityDistribution(
    List<IssueDensityDistribution> densityDistribution,
    @Nullable IssueCountDistribution sliceBy) {
    // Only STATUS slicing is reordered; a null key is compared as an empty string.
    if (IssueCountDistribution.STATUS.equals(sliceBy)) {
      densityDistribution.sort(
        Comparator.comparing(distribution -> distribution.key() != null ? distribution.key() : "",
          HistoryServiceUtils::compareStatusKeys));
    }
  }

  /**
   * The rows are grouped by recordedAt in the order they are first seen. The logged time covers
   * the database read, the dimension mapping and the interpolation.
   */
  public Map<Instant, List<IssueCountHistoryQueryRow>> query(IssueCountHistoryQuery query) {
    long queryStart = System.currentTimeMillis();
    List<IssueCountHistoryQueryRow> rows = getHistoryRows(query);
    long queryMs = System.currentTimeMillis() - queryStart;

    LinkedHashMap<Instant, List<IssueCountHistoryQueryRow>> history = rows.stream()
      .collect(Collectors.groupingBy(IssueCountHistoryQueryRow::recordedAt, LinkedHashMap::new, Collectors.toList()));

    LOG.info("Issue count history query for entity {} ({}) returned {} rows, {} days in {}ms (sliceBy={})",
        query.entityId(), query.entityType(), rows.size(), history.size(), queryMs,
        query.sliceBy() != null ? query.sliceBy() : "NONE");

    return history;
  }

  /**
   * Delete all history rows for an entity.
   */
  public void deleteHistoryForEntity(String entityId, EntityType entityType) {
    // Deletion is committed in its own session; if the repository call throws, the commit is never
    // reached and the session is still closed.
    try (DbSession session = dbClient.openReadWriteSession()) {
      dbClient.issueCountHistoryRepository().deleteHistoryForEntity(session, entityId, entityType);
      session.commit();
    }
  }

  private List<IssueCountHistoryQueryRow> getHistoryRows(IssueCountHistoryQuery query) {
    try (DbSession session = dbClient.openReadWriteSession()) {
      // A null end date means the gaps are filled up to the current instant.
      Instant endDate = query.endDate() == null ? Instant.now() : query.endDate();
      List<IssueCountHistoryQueryRow> queryRows = dbClient.issueCountHistoryRepository().query(session, query);
      // Several records made on one day end up sharing one key. In interpolateHistory, if two of
      // them share a dimension, the one that comes later from the repository overwrites the
      // earlier.
      List<IssueCountHistoryQueryRow> utcRows = queryRows.stream()
          .map(row -> new IssueCountHistoryQueryRow(
              HistoryServiceUtils.toUtcMidnight(row.recordedAt()),
              row.dimension(),
              row.value()))
          .toList();
      // Dimensions are mapped before interpolation, so the carried-forward entries already carry
      // names rather than codes.
      return interpolateHistory(mapDimension(utcRows, query.sliceBy()), endDate);
    }
  }

  private static List<IssueCountHistoryQueryRow> interpolateHistory(
    List<IssueCountHistoryQueryRow> rows,
    Instant endDate) {
    // With no rows at all nothing is carried forward, so the result is empty rather than a run of
    // empty days.
    if (rows.isEmpty()) {
      return List.of();
    }

    // Both maps are TreeMaps, so dates and dimensions come out sorted no matter what order the
    // repository returns them in.
    NavigableMap<Instant, Map<String, Integer>> rowsByDate = new TreeMap<>();
    rows.stream()
        .sorted(Comparator.comparing(IssueCountHistoryQueryRow::recordedAt)
            .thenComparing(IssueCountHistoryQueryRow::dimension))
        .forEach(row -> rowsByDate
            .computeIfAbsent(row.recordedAt(), ignored -> new TreeMap<>())
            .put(row.dimension(), row.value()));

    List<IssueCountHistoryQueryRow> history = new ArrayList<>();
    // A dimension stays in currentValues from its first appearance onwards and keeps its last
    // value. For example, day one {OPEN:3}, nothing on day two, and day three {OPEN:5, CLOSED:1}
    // gives OPEN 3, OPEN 3, then CLOSED 1 and OPEN 5.
    Map<String, Integer> currentValues = new TreeMap<>();
    // The loop starts at the earliest recorded day, not the query start, and steps 24 hours at a
    // time. A day is emitted while its midnight is not after endDate, so recorded days later than
    // endDate are dropped.
    for (Instant currentDate = rowsByDate.firstKey();
        !currentDate.isAfter(endDate);
        currentDate = currentDate.plus(1, ChronoUnit.DAYS)) {
      currentValues.putAll(rowsByDate.getOrDefault(currentDate, Map.of()));
      for (Map.Entry<String, Integer> entry : currentValues.entrySet()) {
        history.add(new IssueCountHistoryQueryRow(currentDate, entry.getKey(), entry.getValue()));
      }
    }

    // The output is ordered newest day first, with dimensions in ascending order within a day.
    history.sort(Comparator.comparing(IssueCountHistoryQueryRow::recordedAt).reversed()
        .thenComparing(IssueCountHistoryQueryRow::dimension));
    return history;
  }

  private static List<IssueCountHistoryQueryRow> mapDimension(
    List<IssueCountHistoryQueryRow> rows,
    @Nullable String sliceBy) {
    // sliceBy arrives here as the enum name. For TYPE the dimension is parsed as an integer code
    // with no fallback, unlike the severity branch below.
    if (IssueCountDistribution.TYPE.name().equals(sliceBy)) {
      return rows.stream()
        .map(row -> new IssueCountHistoryQueryRow(
          row.recordedAt(),
          IssueType.fromDbConstant(Integer.parseInt(row.dimension())).name(),
          row.value()))
        .toList();

    } else if (IssueCountDistribution.SEVERITY.name().equals(sliceBy)) {
      // A non-numeric severity is logged and its row kept unchanged. An unknown numeric code is
      // kept as its digits. After mapping, any row whose dimension is the string "0" is dropped.
      return rows.stream()
        .map(row -> {
          int severityPrimitive;
          try {
            severityPrimitive = Integer.parseInt(row.dimension());
          } catch (NumberFormatException e) {
            LOG.warn("Unexpected severity value in sliced results: {}", row.dimension());
            return row;
          }
          String severityName;
          try {
            severityName = IssueCountSeverity.fromPrimitive(severityPrimitive).getName();
          } catch (IllegalArgumentException e) {
            LOG.warn("Unknown severity primitive value: {}", severityPrimitive);
            severityName = String.valueOf(severityPrimitive);
          }
          return new IssueCountHistoryQueryRow(row.recordedAt(), severityName, row.value());
        })
        .filter(row -> !"0".equals(row.dimension()))
        .toList();
    }

    // Other slicings, and no slicing, pass through with their dimensions unchanged.
    return rows;
  }

  @Nullable
  private static Long getNcloc(@Nullable MeasureHistoryItem nclocHistoryItem) {
    // Only the first measure of the item is read, and a missing item, an empty measure list or a
    // null value all give null.
    if (nclocHistoryItem == null || nclocHistoryItem.measures().isEmpty()) {
      return null;
    }
    String nclocValue = nclocHistoryItem.measures().getFirst().value();
    // The value is parsed as a double and cast down, so "1234.9" becomes 1234.
    return nclocValue == null ? null : (long) Double.parseDouble(nclocValue);
  }

  private static IssueCountHistoryQuery buildIssueCountHistoryQuery(
    String entityId,
    EntityType entityType,
    Instant startInstant,
    @Nullable Instant endInstant,
    @Nullable List<String> ruleKeys,
    @Nullable List<IssueCountSeverity> severities,
    @Nullable List<IssueTypeSeverity> typeSeverities,
    @Nullable List<IssueType> issueTypes,
    @Nullable List<IssueCountStatus> statuses,
    @Nullable List<String> impacts,
    @Nullable IssueCountDistribution sliceBy) {

    // The slice dimension is stored by enum name, which is the form mapDimension compares against.
    return IssueCountHistoryQuery.builder(entityId, entityType, startInstant)
      .endDate(endInstant)
      .filters(buildFilters(ruleKeys, severities, typeSeverities, issueTypes, statuses, impacts))
      .sliceBy(sliceBy == null ? null : sliceBy.name())
      .build();
  }

  /**
   * Build filters object from request parameters.
   */
  public static IssueCountHistoryFilters buildFilters(
    @Nullable List<String> ruleKeys,
    @Nullable List<IssueCountSeverity> severities,
    @Nullable List<IssueTypeSeverity> typeSeverities,
    @Nullable List<IssueType> issueTypes,
    @Nullable List<IssueCountStatus> statuses,
    @Nullable List<String> impacts) {
    // Each filter list is converted to the value the query stores: severities to primitives, issue
    // types to DB constants, statuses to values and type-severities to enum names. A null list
    // stays null rather than becoming empty.
    return new IssueCountHistoryFilters(
      ruleKeys,
      severities != null ? severities.stream().map(IssueCountSeverity::getPrimitive).toList() : null,
      issueTypes != null ? issueTypes.stream().map(IssueCountHistoryService::issueTypeToInt).toList() : null,
      statuses != null ? statuses.stream().map(IssueCountStatus::getValue).toList() : null,
      parseImpacts(impacts),
      typeSeverities != null ? typeSeverities.stream().map(Enum::name).toList() : null
    );
  }

  /** Convert IssueType enum to its integer DB constant. */
  private static int issueTypeToInt(IssueType issueType) {
    return issueType.getDbConstant();
  }

  @Nullable
  private static List<IssueCountHistoryImpactFilter> parseImpacts(@Nullable List<String> impacts) {
    // A null list stays null and an empty list stays empty, so the two cases remain distinct in
    // the filters.
    if (impacts == null || impacts.isEmpty()) {
      return impacts == null ? null : List.of();
    }

    return impacts.stream().map(IssueCountHistoryService::toImpactFilter).toList();
  }

  private static IssueCountHistoryImpactFilter toImpactFilter(String impact) {
    // The split stops at the first colon, so "A:B:C" gives quality "A" and severity "B:C". Input
    // with no colon throws IllegalArgumentException.
    String[] parts = impact.split(":", 2);
    if (parts.length != 2) {
      throw new IllegalArgumentException(
        "Invalid impact format '%s': expected 'SOFTWARE_QUALITY:SEVERITY'".formatted(impact));
    }

    return new IssueCountHistoryImpactFilter(
      parts[0],
      SoftwareQualityRatings.toRating(parts[1]));
  }

  /**
   * Sort distribution data by status order when sliced by STATUS; other distributions are returned unchanged.
   */
  private static List<IssueCountHistoryDistribution> sortDistribution(
    List<IssueCountHistoryDistribution> distribution,
    @Nullable IssueCountDistribution sliceBy) {
    // Distributions that are not sliced by status are returned as the same list instance.
    if (!IssueCountDistribution.STATUS.equals(sliceBy)) {
      return distribution;
    }

    return distribution.stream()
      .sorted(Comparator.comparing(d -> d.key() != null ? d.key() : "",
        HistoryServiceUtils::compareStatusKeys))
      .toList();
  }

}
