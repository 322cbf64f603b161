/*
 * Binding form of the model's project issue resolution query. Each branch id is wrapped for its
 * type handler, and dates and filters are passed through.
 */
package org.melrovex.history.server.db.binding;

import java.util.List;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.model.IssueCountHistoryFilters;

public record ProjectIssueResolutionQuery(
  List<ColumnEntityId> branchIds,
  long asOfDateEpoch,
  long windowStartDateEpoch,
  @Nullable IssueCountHistoryFilters filters,
  boolean hasDimensionFilters) {

  public ProjectIssueResolutionQuery {
    // List.copyOf makes an unmodifiable copy and throws on a null list or a null element.
    branchIds = List.copyOf(branchIds);
  }

  public static ProjectIssueResolutionQuery from(org.melrovex.history.model.ProjectIssueResolutionQuery query) {
    return new ProjectIssueResolutionQuery(
      query.branchIds().stream()
        .map(ColumnEntityId::new)
        .toList(),
      query.asOfDateEpoch(),
      query.windowStartDateEpoch(),
      query.filters(),
      query.hasDimensionFilters());
  }
}
