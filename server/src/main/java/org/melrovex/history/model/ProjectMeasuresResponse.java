/*
 * One page of per-branch measures, plus a hidden project count. Each entry nests the metric's
 * current value, its reference value and its type; either value may be null.
 */
package org.melrovex.history.model;

import java.util.List;

import org.jspecify.annotations.Nullable;

public record ProjectMeasuresResponse(int hiddenProjectCount, Pagination page, List<ProjectMeasure> projectMeasures) {

  public record ProjectMeasure(String branchId, String branchName, ProjectMeasureMetric measure, String projectKey,
    String projectName) {
  }

  public record ProjectMeasureMetric(@Nullable String value, String metricKey, @Nullable String referenceValue,
    String metricType) {
  }
}
