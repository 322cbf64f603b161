/*
 * Groups the per-slice resolution figures of one instant into a point.
 */
package org.melrovex.history.model;

import java.time.Instant;
import java.util.List;

public record IssueResolutionHistoryPoint(Instant date, List<IssueResolutionHistoryDistribution> distribution) {
}
