/*
 * Stores and queries issue time-to-resolution history through IssueTtrHistoryMapper, which every
 * method fetches from the session the caller passes in. Only recordIssueTtrHistoryForAggregation
 * commits; every other write stays in the caller's transaction. Branch and project queries turn
 * the model query into its binding form. Branch queries pick a sliced or unsliced statement by
 * whether sliceBy is null. Project queries go through queryProjectValues, which splits the branch
 * ids into partitions and joins the per-partition results.
 */
package org.melrovex.history.server.db.repository;

import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import org.apache.ibatis.session.SqlSession;
import org.sonar.db.Dao;
import org.sonar.db.DatabaseUtils;
import org.sonar.db.DbSession;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.IssueResolutionHistoryQuery;
import org.melrovex.history.model.IssueResolutionHistoryQueryRow;
import org.melrovex.history.model.IssueTtrHistory;
import org.melrovex.history.model.ProjectIssueResolutionQuery;
import org.melrovex.history.model.ProjectIssueResolutionValue;
import org.melrovex.history.server.db.binding.ColumnEntityId;
import org.melrovex.history.server.db.binding.ColumnEntityType;
import org.melrovex.history.server.db.binding.IssueTtrHistoryRow;
import org.melrovex.history.server.db.mapper.IssueTtrHistoryMapper;
import org.springframework.stereotype.Repository;

@Repository
public class IssueTtrHistoryRepository implements Dao {

  /**
   * Converts the model into its row binding first. Nothing is committed here; the caller's session
   * decides when the write becomes durable.
   */
  public void upsert(SqlSession session, IssueTtrHistory issueTtrHistory) {
    getMapper(session).upsert(IssueTtrHistoryRow.from(issueTtrHistory));
  }

  public void deleteForEntity(SqlSession session, String entityId, EntityType entityType) {
    getMapper(session).deleteForEntity(new ColumnEntityId(entityId), new ColumnEntityType(entityType));
  }

  /**
   * The instant is truncated to epoch milliseconds, so a row stamped at exactly that millisecond
   * is deleted too.
   */
  public void deleteAllHistoryFromOnOrBefore(DbSession session, Instant thresholdInclusive) {
    getMapper(session).deleteAllHistoryFromOnOrBefore(thresholdInclusive.toEpochMilli());
  }

  /**
   * A null session or query throws NullPointerException before any statement runs. The binding is
   * built from the checked query, so both branches below get the same parameters.
   */
  public List<IssueResolutionHistoryQueryRow> queryMttr(SqlSession session, IssueResolutionHistoryQuery query) {
    var mapper = getMapper(Objects.requireNonNull(session));
    var safeQuery = Objects.requireNonNull(query);
    var binding = org.melrovex.history.server.db.binding.IssueResolutionHistoryQuery.from(safeQuery);
    // Example: a query whose sliceBy() is null runs queryMttrUnsliced. Any non-null slice runs
    // queryMttrSliced with the same binding.
    return safeQuery.sliceBy() == null ? mapper.queryMttrUnsliced(binding) : mapper.queryMttrSliced(binding);
  }

  public List<IssueResolutionHistoryQueryRow> queryRecentMttr(SqlSession session, IssueResolutionHistoryQuery query) {
    var mapper = getMapper(Objects.requireNonNull(session));
    var safeQuery = Objects.requireNonNull(query);
    var binding = org.melrovex.history.server.db.binding.IssueResolutionHistoryQuery.from(safeQuery);
    // Same null checks and slice choice as queryMttr, but it picks the recent-MTTR statements.
    return safeQuery.sliceBy() == null ? mapper.queryRecentMttrUnsliced(binding) : mapper.queryRecentMttrSliced(binding);
  }

  public List<IssueResolutionHistoryQueryRow> queryResolvedIssues(SqlSession session, IssueResolutionHistoryQuery query) {
    var mapper = getMapper(Objects.requireNonNull(session));
    var safeQuery = Objects.requireNonNull(query);
    var binding = org.melrovex.history.server.db.binding.IssueResolutionHistoryQuery.from(safeQuery);
    // Same pattern again: the resolved-issues statement is chosen by whether sliceBy() is null.
    return safeQuery.sliceBy() == null
      ? mapper.queryResolvedIssuesUnsliced(binding)
      : mapper.queryResolvedIssuesSliced(binding);
  }

  public List<ProjectIssueResolutionValue> queryProjectResolvedIssues(SqlSession session, ProjectIssueResolutionQuery query) {
    // Each project query differs only in the mapper method it passes in. Partitioning and binding
    // conversion are shared in queryProjectValues.
    return queryProjectValues(session, query, IssueTtrHistoryMapper::queryProjectResolvedIssues);
  }

  public List<ProjectIssueResolutionValue> queryProjectMttr(SqlSession session, ProjectIssueResolutionQuery query) {
    return queryProjectValues(session, query, IssueTtrHistoryMapper::queryProjectMttr);
  }

  public List<ProjectIssueResolutionValue> queryProjectRecentMttr(SqlSession session, ProjectIssueResolutionQuery query) {
    return queryProjectValues(session, query, IssueTtrHistoryMapper::queryProjectRecentMttr);
  }

  public void recordIssueTtrHistoryForAggregation(DbSession session, String entityId, EntityType entityType, Instant recordedAt) {
    // The day's rows go first, so a dimension no branch has any more leaves no row behind.
    getMapper(session).deleteForEntityOnDay(new ColumnEntityId(entityId), new ColumnEntityType(entityType), recordedAt.toEpochMilli());
    // The entity id and type are passed both raw and wrapped in column bindings, so the mapper
    // statement gets both forms.
    getMapper(session)
      .recordIssueTtrHistoryForAggregation(entityId,
        entityType,
        new ColumnEntityId(entityId),
        new ColumnEntityType(entityType),
        recordedAt.toEpochMilli());
    // The commit makes the day's delete and the new rows durable together. It also commits any
    // other pending work already in this session.
    session.commit();
  }

  private static IssueTtrHistoryMapper getMapper(SqlSession session) {
    return session.getMapper(IssueTtrHistoryMapper.class);
  }

  /**
   * mapperQuery picks which statement runs. Each partition gets its own copy of the query via
   * withBranchIds(partition), so only that chunk's ids are bound. The lists from all partitions
   * are then joined into one result.
   */
  private static List<ProjectIssueResolutionValue> queryProjectValues(
    SqlSession session,
    ProjectIssueResolutionQuery query,
    BiFunction<IssueTtrHistoryMapper, org.melrovex.history.server.db.binding.ProjectIssueResolutionQuery, List<ProjectIssueResolutionValue>> mapperQuery) {
    var mapper = getMapper(Objects.requireNonNull(session));
    var safeQuery = Objects.requireNonNull(query);
    return DatabaseUtils.executeLargeInputs(safeQuery.branchIds(), partition -> mapperQuery.apply(mapper, org.melrovex.history.server.db.binding.ProjectIssueResolutionQuery.from(safeQuery.withBranchIds(partition))));
  }
}
