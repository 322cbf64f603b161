/*
 * Wraps the per-day measure items returned for one history request.
 */
package org.melrovex.history.model;

import java.util.List;

public record MeasuresHistoryResponse(List<MeasureHistoryItem> measuresHistory) {
}
