/*
 * Tells whether a metric key has project measure history by passing it to
 * ProjectMeasureHistoryMetricKeys.isTracked.
 */
package org.melrovex.history.server.service;

import org.melrovex.history.ProjectMeasureHistoryMetricKeys;

public class ProjectMeasureHistoryMetricKeyProvider implements MeasureHistoryMetricKeyProvider {

  @Override
  public boolean test(String metricKey) {
    return ProjectMeasureHistoryMetricKeys.isTracked(metricKey);
  }
}
