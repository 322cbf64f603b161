package org.melrovex.history.model;

import java.time.Instant;
import java.util.List;

/**
 * The values of the asked metrics on one UTC day.
 */
public record MeasureHistoryItem(Instant date, List<MeasureHistoryEntry> measures) {
}
