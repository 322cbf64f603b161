package org.melrovex.history.server.db.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.jspecify.annotations.Nullable;
import org.melrovex.history.model.IssueCountHistoryFilters;
import org.melrovex.history.model.IssueCountHistoryQueryRow;
import org.melrovex.history.model.ProjectIssueCountRow;
import org.melrovex.history.server.db.binding.ColumnEntityId;
import org.melrovex.history.server.db.binding.ColumnEntityType;
import org.melrovex.history.server.db.binding.IssueCountHistoryQuery;
import org.melrovex.history.server.db.binding.IssueCountHistoryRow;

/**
 * MyBatis mapper interface for issue-count history.
 */
public interface IssueCountHistoryMapper {

  void upsert(IssueCountHistoryRow issueCountHistory);

  /**
   * Load the latest issue-count row per dimension for a single entity.
   */
  List<IssueCountHistoryRow> findLatestDimensionCountsForEntity(
    @Param("entityId") ColumnEntityId entityId,
    @Param("entityType") ColumnEntityType entityType);

  /**
   * Returns the latest issue count per branch for the given branch ids, restricted by
   * {@code filters} and, when {@code atOrBeforeEpoch} is set, to rows recorded at or before it.
   */
  List<ProjectIssueCountRow> findLatestProjectIssueCounts(
    @Param("branchIds") List<ColumnEntityId> branchIds,
    @Param("entityType") ColumnEntityType entityType,
    @Param("filters") IssueCountHistoryFilters filters,
    @Param("atOrBeforeEpoch") @Nullable Long atOrBeforeEpoch,
    @Param("useCloudStatusSemantics") boolean useCloudStatusSemantics);

  /**
   * Issue-count query grouped by the query's slice.
   */
  List<IssueCountHistoryQueryRow> querySliced(IssueCountHistoryQuery query);

  /**
   * Issue-count query without slicing.
   */
  List<IssueCountHistoryQueryRow> queryUnsliced(IssueCountHistoryQuery query);

  /**
   * Delete all issue-count history rows for a single entity.
   */
  void deleteForEntity(
    @Param("entityId") ColumnEntityId entityId,
    @Param("entityType") ColumnEntityType entityType);

  /**
   * Bulk form of {@link #deleteForEntity(ColumnEntityId, ColumnEntityType)} -- deletes
   * rows for every entity id in the list.
   */
  void deleteForEntities(
    @Param("entityIds") List<ColumnEntityId> entityIds,
    @Param("entityType") ColumnEntityType entityType);

  /**
   * Bulk delete of all history recorded on or before the given epoch-millis threshold.
   */
  void deleteAllHistoryFromOnOrBefore(long thresholdEpochMillis);
}
