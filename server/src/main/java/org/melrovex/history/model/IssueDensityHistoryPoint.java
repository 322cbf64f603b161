/*
 * Groups the per-slice density values of one instant into a history point.
 */
package org.melrovex.history.model;

import java.time.Instant;
import java.util.List;

public record IssueDensityHistoryPoint(Instant date, List<IssueDensityDistribution> distribution) {
}
