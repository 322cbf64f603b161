package org.melrovex.history.model;

import java.util.List;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/**
 * Dimension filters of a history query. Severities are primitives, issue types DB constants,
 * statuses values and type-severities IssueTypeSeverity names. A null list means no filter.
 */
public record IssueCountHistoryFilters(
  @Nullable List<String> ruleKeys,
  @Nullable List<Integer> severities,
  @Nullable List<Integer> issueTypes,
  @Nullable List<String> statuses,
  @Nullable List<IssueCountHistoryImpactFilter> impacts,
  @Nullable List<String> typeSeverities) {

  public boolean hasDimensionFilters() {
    return Stream.of(ruleKeys, severities, issueTypes, statuses, impacts, typeSeverities)
      .anyMatch(filter -> filter != null && !filter.isEmpty());
  }
}
