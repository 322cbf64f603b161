/*
 * Binding form of the model's issue resolution history query. It wraps the entity id and type for
 * their handlers, and passes through start, end and window-start epochs, slicing and filters.
 */
package org.melrovex.history.server.db.binding;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.model.IssueCountHistoryFilters;

public record IssueResolutionHistoryQuery(
  ColumnEntityId entityId,
  ColumnEntityType entityType,
  long startDateEpoch,
  long endDateEpoch,
  long windowStartDateEpoch,
  @Nullable String sliceBy,
  @Nullable IssueCountHistoryFilters filters,
  boolean hasDimensionFilters) {

  public static IssueResolutionHistoryQuery from(org.melrovex.history.model.IssueResolutionHistoryQuery query) {
    return new IssueResolutionHistoryQuery(
      new ColumnEntityId(query.entityId()),
      new ColumnEntityType(query.entityType()),
      query.startDateEpoch(),
      query.endDateEpoch(),
      query.windowStartDateEpoch(),
      query.sliceBy(),
      query.filters(),
      query.hasDimensionFilters());
  }
}
