/*
 * Validates and normalizes request inputs for the history endpoints. A start and end date pair
 * becomes a HistoryDateRange checked against the given Clock, and an API entity type is mapped to
 * the core EntityType.
 */
package org.melrovex.history.api;

import java.time.Clock;
import java.time.Instant;
import java.time.OffsetDateTime;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.HistoryDateRange;
import org.melrovex.history.HistoryServiceUtils;
import org.melrovex.history.api.mapper.HistoryModelConverter;
import org.melrovex.history.api.model.HistoryEntityType;
import org.melrovex.history.model.EntityType;

public class HistoryControllerUtils {

  private HistoryControllerUtils() {
  }

  /**
   * Example with now at 10:00: a start of 09:00 and an end of tomorrow give 09:00 to 10:00,
   * because a future end is clamped to now; a start of 11:00 throws.
   */
  public static HistoryDateRange ensureValidDateRange(OffsetDateTime startDate, @Nullable OffsetDateTime endDate, Clock clock) {
    Instant now = clock.instant();
    Instant startInstant = startDate.toInstant();
    Instant endInstant = endDate == null ? HistoryServiceUtils.toUtcMidnight(now) : endDate.toInstant();

    if (startInstant.isAfter(now)) {
      throw new IllegalArgumentException("Start date [%s] must not be in the future.".formatted(startDate));
    }

    if (endInstant.isAfter(now)) {
      endInstant = now;
    }
    if (endInstant.isBefore(startInstant)) {
      // The message shows the caller's endDate, so it reads null when the end was defaulted rather
      // than passed.
      throw new IllegalArgumentException("End date [%s] must be greater than or equal to start date [%s].".formatted(endDate, startDate));
    }

    return new HistoryDateRange(startInstant, endInstant);
  }

  public static EntityType ensureValidEntityType(HistoryEntityType entityType) {
    return HistoryModelConverter.toCoreEntityType(entityType);
  }

}
