/*
 * Serves the per-day history of pull request analyses for one organization. query first rejects an
 * end date that falls before the start date. It then clamps both ends to the current time, with a
 * missing end meaning now, and checks that the range spans at most MAX_QUERY_DAYS UTC calendar
 * days. Next it reads counts in one session and splits them into a total and per-day values.
 * Finally it emits one point per UTC day from the last day back to the first, using zero for days
 * that have no row.
 */
package org.melrovex.history.server.service;

import java.time.Clock;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sonar.db.DbSession;
import org.melrovex.history.HistoryDateRange;
import org.melrovex.history.HistoryDateRangeException;
import org.melrovex.history.model.PullRequestAnalysisHistoryQuery;
import org.melrovex.history.model.PullRequestAnalysisHistoryResponse;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.binding.PullRequestAnalysisHistoryCount;
import org.melrovex.history.server.db.repository.PullRequestAnalysisHistoryRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PullRequestAnalysisHistoryService {
  public static final int MAX_QUERY_DAYS = 366;

  /**
   * Length of one standard 24-hour day in milliseconds, used to snap instants to UTC midnight.
   */
  private static final long MILLIS_PER_DAY = ChronoUnit.DAYS.getDuration().toMillis();

  private final HistoryDbClient dbClient;
  private final PullRequestAnalysisHistoryRepository repository;
  private final Clock clock;

  @Autowired
  public PullRequestAnalysisHistoryService(HistoryDbClient dbClient, PullRequestAnalysisHistoryRepository repository) {
    // Uses the system UTC clock; the three-argument constructor lets a caller supply a fixed clock
    // so "now" is predictable.
    this(dbClient, repository, Clock.systemUTC());
  }

  public PullRequestAnalysisHistoryService(HistoryDbClient dbClient, PullRequestAnalysisHistoryRepository repository, Clock clock) {
    this.dbClient = dbClient;
    this.repository = repository;
    this.clock = clock;
  }

  public PullRequestAnalysisHistoryResponse query(PullRequestAnalysisHistoryQuery query) {
    Instant requestedEnd = query.endDate();
    // The order check runs on the raw dates before clamping, so it can fail even when both dates
    // lie in the future.
    if (requestedEnd != null && requestedEnd.isBefore(query.startDate())) {
      throw new HistoryDateRangeException("End date %s must be greater than or equal to start date %s.".formatted(requestedEnd, query.startDate()));
    }
    // Truncated to milliseconds so that now matches the epoch-millisecond precision used for day
    // snapping and the repository range.
    var now = clock.instant().truncatedTo(ChronoUnit.MILLIS);
    var start = clampToNow(query.startDate(), now);
    var end = clampToNow(requestedEnd == null ? now : requestedEnd, now);
    var utcDays = validateQueryRange(start, end);
    List<PullRequestAnalysisHistoryCount> counts;
    try (DbSession session = dbClient.openReadWriteSession()) {
      // The session is closed when the try block ends, before aggregation starts, so only the
      // returned list is used afterwards.
      counts = repository.query(session, query.organizationUuid(), new HistoryDateRange(start, end));
    }
    long total = 0;
    Map<Instant, Long> daily = new HashMap<>();
    for (var count : counts) {
      // A row with no day carries the overall total; if several such rows appear the last one
      // wins, and if none appear the total stays 0.
      if (count.dayEpoch() == null) {
        total = count.pullRequestsAnalyzed();
      } else {
        // Keys are UTC-midnight instants, matching the day instants produced by toSupportedUtcDay,
        // so getOrDefault finds them; a repeated day keeps the later count.
        daily.put(Instant.ofEpochMilli(count.dayEpoch()), count.pullRequestsAnalyzed());
      }
    }

    List<PullRequestAnalysisHistoryResponse.Point> points = new ArrayList<>();
    var firstDay = utcDays.start();
    var lastDay = utcDays.end();
    // Walks newest first: with firstDay at epoch day N and lastDay at N+2, the points come out for
    // N+2, N+1, N.
    for (var day = lastDay; !day.isBefore(firstDay); day = day.minus(1, ChronoUnit.DAYS)) {
      points.add(new PullRequestAnalysisHistoryResponse.Point(day, daily.getOrDefault(day, 0L)));
    }
    return new PullRequestAnalysisHistoryResponse(
      new PullRequestAnalysisHistoryResponse.Summary(total),
      points);
  }

  private static HistoryDateRange validateQueryRange(Instant start, Instant end) {
    try {
      var firstDay = toSupportedUtcDay(start);
      var lastDay = toSupportedUtcDay(end);
      // Rejects when the gap reaches 366: days 365 apart give 366 points and pass, while 366 apart
      // would give 367 points and fail.
      if (ChronoUnit.DAYS.between(firstDay, lastDay) >= MAX_QUERY_DAYS) {
        throw new HistoryDateRangeException("Date range from %s to %s must span at most %d UTC calendar days."
          .formatted(start, end, MAX_QUERY_DAYS));
      }
      return new HistoryDateRange(firstDay, lastDay);
    } catch (ArithmeticException exception) {
      throw new HistoryDateRangeException("Date range from %s to %s cannot be represented as UTC days in epoch milliseconds."
        .formatted(start, end));
    }
  }

  private static Instant toSupportedUtcDay(Instant instant) {
    // floorDiv rounds negative millis down, so -1 ms maps to day -1, that is -86,400,000 ms, not
    // to day 0.
    var epochDay = Math.floorDiv(instant.toEpochMilli(), MILLIS_PER_DAY);
    return Instant.ofEpochMilli(Math.multiplyExact(epochDay, MILLIS_PER_DAY));
  }

  private static Instant clampToNow(Instant value, Instant now) {
    // Any value after now is replaced by now; earlier values pass through unchanged.
    return value.isAfter(now) ? now : value;
  }
}
