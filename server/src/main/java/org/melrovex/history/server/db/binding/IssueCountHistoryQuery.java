/*
 * Binding form of the model's issue count history query. It wraps the entity id and type so their
 * type handlers apply, and copies every other field unchanged.
 */
package org.melrovex.history.server.db.binding;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.model.IssueCountHistoryFilters;

public record IssueCountHistoryQuery(
  ColumnEntityId entityId,
  ColumnEntityType entityType,
  Long startDateEpoch,
  @Nullable Long endDateExclusiveEpoch,
  @Nullable String sliceBy,
  @Nullable IssueCountHistoryFilters filters,
  boolean hasDimensionFilters,
  boolean aggregateByUtcDay,
  boolean useCloudStatusSemantics) {

  /**
   * Throws NullPointerException if the model query's entity id or type is null, because the
   * wrapper constructors reject null.
   */
  public static IssueCountHistoryQuery from(org.melrovex.history.model.IssueCountHistoryQuery query) {
    return new IssueCountHistoryQuery(
      new ColumnEntityId(query.entityId()),
      new ColumnEntityType(query.entityType()),
      query.startDateEpoch(),
      query.endDateExclusiveEpoch(),
      query.sliceBy(),
      query.filters(),
      query.hasDimensionFilters(),
      query.aggregateByUtcDay(),
      query.useCloudStatusSemantics());
  }
}
