package org.melrovex.history;

import java.time.Instant;

/**
 * A checked window of history, both bounds included.
 */
public record HistoryDateRange(Instant start, Instant end) {
}
