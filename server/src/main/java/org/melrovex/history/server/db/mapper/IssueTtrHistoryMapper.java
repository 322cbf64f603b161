/*
 * MyBatis mapper for issue time-to-resolution history, with no state of its own. Rows go in
 * through upsert or recordIssueTtrHistoryForAggregation. They are removed by entity, by day, by a
 * list of entities or by a threshold. They are read as resolved-issue counts, MTTR or recent MTTR.
 * Each read comes in an unsliced and a sliced form taking an IssueResolutionHistoryQuery, plus a
 * project-scoped form taking a ProjectIssueResolutionQuery. Entity ids and types travel as
 * ColumnEntityId and ColumnEntityType, whose handlers TypeHandlers registers on the MyBatis
 * configuration.
 */
package org.melrovex.history.server.db.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.IssueResolutionHistoryQueryRow;
import org.melrovex.history.model.ProjectIssueResolutionValue;
import org.melrovex.history.server.db.binding.ColumnEntityId;
import org.melrovex.history.server.db.binding.ColumnEntityType;
import org.melrovex.history.server.db.binding.IssueResolutionHistoryQuery;
import org.melrovex.history.server.db.binding.IssueTtrHistoryRow;
import org.melrovex.history.server.db.binding.ProjectIssueResolutionQuery;

/**
 * MyBatis mapper interface for issue TTR (Time-to-Resolution) history.
 */
public interface IssueTtrHistoryMapper {

  void upsert(IssueTtrHistoryRow row);

  /**
   * Records the TTR history of the given entity for aggregation at {@code recordedAtEpoch}.
   */
  void recordIssueTtrHistoryForAggregation(
    @Param("entityId") String entityId,
    @Param("entityType") EntityType entityType,
    @Param("columnEntityId") ColumnEntityId columnEntityId,
    @Param("columnEntityType") ColumnEntityType columnEntityType,
    @Param("recordedAtEpoch") long recordedAtEpoch);

  /**
   * Deletes the entity's rows of the UTC day holding {@code recordedAtEpoch}.
   */
  void deleteForEntityOnDay(
    @Param("entityId") ColumnEntityId entityId,
    @Param("entityType") ColumnEntityType entityType,
    @Param("recordedAtEpoch") long recordedAtEpoch);

  void deleteForEntity(
    @Param("entityId") ColumnEntityId entityId,
    @Param("entityType") ColumnEntityType entityType);

  void deleteForEntities(
    @Param("entityIds") List<ColumnEntityId> entityIds,
    @Param("entityType") ColumnEntityType entityType);

  void deleteAllHistoryFromOnOrBefore(@Param("thresholdEpoch") long thresholdEpoch);

  // --- Resolved issues, MTTR and recent MTTR, unsliced and sliced ---

  List<IssueResolutionHistoryQueryRow> queryResolvedIssuesUnsliced(IssueResolutionHistoryQuery query);

  /**
   * Each sliced query pairs with the unsliced one above it. The caller picks one, as
   * IssueCountHistoryRepository.query does by testing whether sliceBy() is null.
   */
  List<IssueResolutionHistoryQueryRow> queryResolvedIssuesSliced(IssueResolutionHistoryQuery query);

  List<IssueResolutionHistoryQueryRow> queryMttrUnsliced(IssueResolutionHistoryQuery query);

  List<IssueResolutionHistoryQueryRow> queryMttrSliced(IssueResolutionHistoryQuery query);

  List<IssueResolutionHistoryQueryRow> queryRecentMttrUnsliced(IssueResolutionHistoryQuery query);

  List<IssueResolutionHistoryQueryRow> queryRecentMttrSliced(IssueResolutionHistoryQuery query);

  // --- Project-scoped variants ---

  List<ProjectIssueResolutionValue> queryProjectResolvedIssues(ProjectIssueResolutionQuery query);

  /**
   * Like queryProjectResolvedIssues above, this returns ProjectIssueResolutionValue rows filtered
   * by a single ProjectIssueResolutionQuery.
   */
  List<ProjectIssueResolutionValue> queryProjectMttr(ProjectIssueResolutionQuery query);

  List<ProjectIssueResolutionValue> queryProjectRecentMttr(ProjectIssueResolutionQuery query);

}
