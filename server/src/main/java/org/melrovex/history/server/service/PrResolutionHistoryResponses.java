package org.melrovex.history.server.service;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.melrovex.history.HistoryServiceUtils;
import org.melrovex.history.model.PrResolutionHistoryQuery;
import org.melrovex.history.model.PrResolutionHistoryResponse;
import org.melrovex.history.server.db.binding.PrResolutionHistoryCount;

/**
 * Shapes the per-day counts into the response: rows without a day are the totals, the others go to
 * their day. Every UTC day of the range gets a point, newest first, empty where no row fell.
 */
final class PrResolutionHistoryResponses {

  private PrResolutionHistoryResponses() {
  }

  static PrResolutionHistoryResponse create(PrResolutionHistoryQuery query, List<PrResolutionHistoryCount> counts) {
    List<PrResolutionHistoryResponse.Slice> totals = new ArrayList<>();
    Map<Instant, List<PrResolutionHistoryResponse.Slice>> slicesByDay = new LinkedHashMap<>();
    for (PrResolutionHistoryCount count : counts) {
      var slice = new PrResolutionHistoryResponse.Slice(count.dimension(), count.closures(), count.pullRequests());
      if (count.dayEpoch() == null) {
        totals.add(slice);
      } else {
        slicesByDay.computeIfAbsent(Instant.ofEpochMilli(count.dayEpoch()), day -> new ArrayList<>()).add(slice);
      }
    }
    List<PrResolutionHistoryResponse.Day> days = new ArrayList<>();
    Instant firstDay = HistoryServiceUtils.toUtcMidnight(query.startDate());
    for (Instant day = HistoryServiceUtils.toUtcMidnight(query.endDate()); !day.isBefore(firstDay); day = day.minus(1, ChronoUnit.DAYS)) {
      days.add(new PrResolutionHistoryResponse.Day(day, slicesByDay.getOrDefault(day, List.of())));
    }
    return new PrResolutionHistoryResponse(totals, days);
  }
}
