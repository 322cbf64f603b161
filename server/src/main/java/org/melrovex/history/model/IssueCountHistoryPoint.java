/*
 * Groups the distribution entries of one instant into a history point.
 */
package org.melrovex.history.model;

import java.time.Instant;
import java.util.List;

public record IssueCountHistoryPoint(Instant date, List<IssueCountHistoryDistribution> distribution) {
}
