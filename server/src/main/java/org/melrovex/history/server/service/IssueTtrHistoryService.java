/*
 * Answers time-to-resolution history queries. It runs one of three repository queries chosen by
 * the statistic, in a session that is closed before any post-processing. Type dimensions are
 * renamed to enum names when slicing by type, and rows are bucketed into per-day lists. Severity
 * slices are then mapped to severity names. A day appears only if some row falls on it within the
 * requested range, and days keep the order in which they first appear in the result.
 */
package org.melrovex.history.server.service;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.ibatis.session.SqlSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.melrovex.history.HistoryServiceUtils;
import org.melrovex.history.model.IssueCountDistribution;
import org.melrovex.history.model.IssueCountSeverity;
import org.melrovex.history.model.IssueResolutionHistoryDistribution;
import org.melrovex.history.model.IssueResolutionHistoryPoint;
import org.melrovex.history.model.IssueResolutionHistoryQuery;
import org.melrovex.history.model.IssueResolutionHistoryQueryRow;
import org.melrovex.history.model.IssueResolutionStatistic;
import org.melrovex.history.model.IssueType;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.repository.IssueTtrHistoryRepository;
import org.springframework.stereotype.Service;

@Service
public class IssueTtrHistoryService {

  private static final Logger LOG = LoggerFactory.getLogger(IssueTtrHistoryService.class);

  private final IssueTtrHistoryRepository issueTtrHistoryRepository;
  private final HistoryDbClient historyDbClient;

  public IssueTtrHistoryService(IssueTtrHistoryRepository issueTtrHistoryRepository, HistoryDbClient historyDbClient) {
    this.issueTtrHistoryRepository = issueTtrHistoryRepository;
    this.historyDbClient = historyDbClient;
  }

  public List<IssueResolutionHistoryPoint> query(IssueResolutionStatistic statistic, IssueResolutionHistoryQuery query) {
    List<IssueResolutionHistoryQueryRow> result;
    try (SqlSession session = historyDbClient.openReadWriteSession()) {
      // The switch expression has no default, so a new statistic constant will not compile until
      // it is handled here.
      result = switch (statistic) {
        case MTTR -> issueTtrHistoryRepository.queryMttr(session, query);
        case RECENT_MTTR -> issueTtrHistoryRepository.queryRecentMttr(session, query);
        case RESOLVED_ISSUES -> issueTtrHistoryRepository.queryResolvedIssues(session, query);
      };
    }
    // Type slices are renamed before bucketing, so the stored distribution keys are enum names
    // rather than database constants.
    result = result.stream().map(row -> mapTypeDimensionToString(row, query.sliceBy())).toList();
    Map<Instant, List<IssueResolutionHistoryDistribution>> historyResponse = initializeHistoryResponse(result, query);
    result.forEach(row -> addRowIfInRange(historyResponse, row, query));
    LOG.info("Issue resolution history query for entity {} ({}) returned {} rows, {} days (statistic={}, sliceBy={}, hasDimensionFilters={})",
      query.entityId(), query.entityType(), result.size(), historyResponse.size(), statistic,
      query.sliceBy() != null ? query.sliceBy() : "NONE", query.hasDimensionFilters());

    return historyResponse.entrySet().stream()
      .map(historyEntry -> new IssueResolutionHistoryPoint(historyEntry.getKey(), mapDistribution(historyEntry.getValue(), query.sliceBy())))
      .toList();
  }

  private static Map<Instant, List<IssueResolutionHistoryDistribution>> initializeHistoryResponse(List<IssueResolutionHistoryQueryRow> rows,
    IssueResolutionHistoryQuery query) {
    Map<Instant, List<IssueResolutionHistoryDistribution>> history = new LinkedHashMap<>();
    var startDate = HistoryServiceUtils.toUtcMidnight(query.startDate());
    var endDate = HistoryServiceUtils.toUtcMidnight(query.endDate());
    // Only row dates between the UTC midnights of the start and end dates, inclusive, create a day
    // entry; dates with no rows get no empty entry.
    rows.stream()
      .map(IssueResolutionHistoryQueryRow::date)
      .filter(date -> !date.isBefore(startDate) && !date.isAfter(endDate))
      .forEach(date -> history.putIfAbsent(date, new ArrayList<>()));
    return history;
  }

  private static IssueResolutionHistoryQueryRow mapTypeDimensionToString(IssueResolutionHistoryQueryRow row, @Nullable String sliceBy) {
    if (!"TYPE".equals(sliceBy)) {
      return row;
    }
    return new IssueResolutionHistoryQueryRow(row.date(), IssueType.fromDbConstant(row.dimension()).name(), row.value());
  }

  private static void addRowIfInRange(Map<Instant, List<IssueResolutionHistoryDistribution>> historyResponse,
    IssueResolutionHistoryQueryRow row,
    IssueResolutionHistoryQuery query) {
    var utcDate = HistoryServiceUtils.toUtcMidnight(row.date());
    List<IssueResolutionHistoryDistribution> rowsForDate = historyResponse.get(utcDate);
    // A row whose UTC day has no entry is logged and dropped instead of adding a new day.
    if (rowsForDate == null) {
      LOG.warn("Ignoring issue resolution history row outside requested range: rowDate={}, startDate={}, endDate={}, sliceBy={}, entityId={}, entityType={}",
        row.date(), query.startDate(), query.endDate(), query.sliceBy(), query.entityId(), query.entityType());
      return;
    }
    rowsForDate.add(new IssueResolutionHistoryDistribution(row.dimension(), row.value()));
  }

  private static List<IssueResolutionHistoryDistribution> mapDistribution(List<IssueResolutionHistoryDistribution> distributions,
    @Nullable String sliceBy) {
    if (IssueCountDistribution.SEVERITY.name().equals(sliceBy)) {
      // In a severity slice, entries keyed "0" are removed, and unknown primitives are logged and
      // removed through the null filter.
      return distributions.stream()
        .filter(d -> !"0".equals(d.key()))
        .map(d -> {
          try {
            return new IssueResolutionHistoryDistribution(IssueCountSeverity.fromPrimitive(d.key()).name(), d.value());
          } catch (IllegalArgumentException e) {
            LOG.warn("Skipping unknown severity primitive '{}' in slice", d.key());
            return null;
        }
        })
        .filter(Objects::nonNull)
        .toList();
    }
    // Slices other than severity are returned unchanged.
    return distributions;
  }

}
