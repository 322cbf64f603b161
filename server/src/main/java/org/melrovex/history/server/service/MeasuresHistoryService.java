package org.melrovex.history.server.service;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sonar.db.DbSession;
import org.melrovex.history.HistoryServiceUtils;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.MeasureHistoryEntry;
import org.melrovex.history.model.MeasureHistoryItem;
import org.melrovex.history.model.MeasureHistoryQueryRow;
import org.melrovex.history.model.MeasuresHistoryResponse;
import org.melrovex.history.server.db.HistoryDbClient;
import org.springframework.stereotype.Service;

/**
 * Reads measure history as one item per UTC day, dated at that day's UTC midnight, from the start
 * day to the end day. Each item carries the value each asked metric had at the end of that day,
 * carried forward from the latest earlier row; a metric with no value yet is left out.
 */
@Service
public class MeasuresHistoryService {

  private final HistoryDbClient dbClient;

  public MeasuresHistoryService(HistoryDbClient dbClient) {
    this.dbClient = dbClient;
  }

  public MeasuresHistoryResponse queryMeasuresHistory(String entityId, EntityType entityType, List<String> metricKeys,
    Instant startInstant, Instant endInstant) {
    Instant firstDay = HistoryServiceUtils.toUtcMidnight(startInstant);
    Instant lastDay = HistoryServiceUtils.toUtcMidnight(endInstant);
    // The end day is read up to its last millisecond, so a value recorded that day counts for it.
    Instant readEnd = HistoryServiceUtils.endOfUtcDay(endInstant);
    List<MeasureHistoryQueryRow> rows;
    try (DbSession session = dbClient.openReadWriteSession()) {
      rows = dbClient.measureHistoryRepository().findMeasureHistoryByMetricNames(session, entityId, entityType, metricKeys,
        firstDay, readEnd);
    }
    List<MeasureHistoryQueryRow> sortedRows = rows.stream()
      .sorted(Comparator.comparing(MeasureHistoryQueryRow::recordedAt))
      .toList();

    Map<String, String> currentValues = new HashMap<>();
    List<MeasureHistoryItem> items = new ArrayList<>();
    int next = 0;
    for (LocalDate day = toDate(firstDay); !day.isAfter(toDate(lastDay)); day = day.plusDays(1)) {
      Instant dayEnd = day.plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant();
      while (next < sortedRows.size() && sortedRows.get(next).recordedAt().isBefore(dayEnd)) {
        MeasureHistoryQueryRow row = sortedRows.get(next++);
        currentValues.put(row.metricName(), row.textValue());
      }
      List<MeasureHistoryEntry> measures = metricKeys.stream()
        .filter(currentValues::containsKey)
        .map(metricKey -> new MeasureHistoryEntry(metricKey, currentValues.get(metricKey)))
        .toList();
      items.add(new MeasureHistoryItem(day.atStartOfDay(ZoneOffset.UTC).toInstant(), measures));
    }
    return new MeasuresHistoryResponse(items);
  }

  private static LocalDate toDate(Instant instant) {
    return instant.atZone(ZoneOffset.UTC).toLocalDate();
  }
}
