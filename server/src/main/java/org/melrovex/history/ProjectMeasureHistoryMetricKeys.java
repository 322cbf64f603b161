/*
 * Holds a fixed, immutable set of metric keys and answers membership by exact, case-sensitive
 * match.
 */
package org.melrovex.history;

import java.util.Set;

/**
 * The project metrics whose values are kept in measure history.
 */
public final class ProjectMeasureHistoryMetricKeys {

  private static final Set<String> TRACKED_METRIC_KEYS = Set.of(
    "ncloc",
    "lines",
    "coverage",
    "duplicated_lines_density",
    "bugs",
    "vulnerabilities",
    "code_smells",
    "security_hotspots",
    "reliability_rating",
    "security_rating",
    "sqale_rating",
    "sqale_index",
    "alert_status");

  private ProjectMeasureHistoryMetricKeys() {
  }

  /**
   * Set.of sets throw NullPointerException on contains(null), so metricKey must not be null.
   */
  public static boolean isTracked(String metricKey) {
    return TRACKED_METRIC_KEYS.contains(metricKey);
  }
}
