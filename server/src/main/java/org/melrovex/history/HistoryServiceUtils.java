package org.melrovex.history;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Comparator;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.model.IssueCountStatus;

public final class HistoryServiceUtils {

  private static final Comparator<String> STATUS_KEY_ORDER = Comparator
    .comparingInt(HistoryServiceUtils::statusRank)
    .thenComparing(Comparator.naturalOrder());

  private HistoryServiceUtils() {
  }

  /**
   * Rejects a start in the future and an end before the start. A null end means now.
   */
  public static void assertValidDateRange(Instant start, @Nullable Instant end, Clock clock) {
    Instant now = clock.instant();
    if (start.isAfter(now)) {
      throw new HistoryDateRangeException("Start date [%s] must not be in the future.".formatted(start));
    }
    if (end != null && end.isBefore(start)) {
      throw new HistoryDateRangeException("End date [%s] must be greater than or equal to start date [%s].".formatted(end, start));
    }
  }

  public static Instant toUtcMidnight(Instant instant) {
    return instant.atZone(ZoneOffset.UTC).toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant();
  }

  /**
   * The last millisecond of the instant's UTC day: what the day-by-day histories read up to.
   */
  public static Instant endOfUtcDay(Instant instant) {
    return toUtcMidnight(instant).plus(1, ChronoUnit.DAYS).minusMillis(1);
  }

  /**
   * Known statuses come in IssueCountStatus order, then unknown keys alphabetically.
   */
  public static int compareStatusKeys(String left, String right) {
    return STATUS_KEY_ORDER.compare(left, right);
  }

  private static int statusRank(String key) {
    return Arrays.stream(IssueCountStatus.values())
      .filter(status -> status.getValue().equals(key))
      .mapToInt(Enum::ordinal)
      .findFirst()
      .orElse(Integer.MAX_VALUE);
  }
}
