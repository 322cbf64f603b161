/*
 * Adapts model types to IssueCountHistoryMapper within one DbSession supplied by the caller. Model
 * rows and queries become binding records, string ids and EntityType values are wrapped in
 * ColumnEntityId and ColumnEntityType, and Instants become epoch milliseconds. Results come back
 * as lists, or as maps keyed by dimension id or branch id. The class keeps no state: each method
 * fetches the mapper from the session it is given, and none of them commits.
 */
package org.melrovex.history.server.db.repository;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.sonar.db.Dao;
import org.sonar.db.DatabaseUtils;
import org.sonar.db.DbSession;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.IssueCountHistoryFilters;
import org.melrovex.history.model.IssueCountHistoryQuery;
import org.melrovex.history.model.IssueCountHistoryQueryRow;
import org.melrovex.history.model.IssueCountHistoryRow;
import org.melrovex.history.model.ProjectIssueCountRow;
import org.melrovex.history.server.db.binding.ColumnEntityId;
import org.melrovex.history.server.db.binding.ColumnEntityType;
import org.melrovex.history.server.db.mapper.IssueCountHistoryMapper;
import org.springframework.stereotype.Repository;

@Repository
public class IssueCountHistoryRepository implements Dao {

  public void upsert(DbSession session, IssueCountHistoryRow issueCountHistory) {
    getMapper(session).upsert(org.melrovex.history.server.db.binding.IssueCountHistoryRow.from(issueCountHistory));
  }

  /**
   * Collectors.toMap throws IllegalStateException if two returned rows share a dimension id.
   */
  public Map<Integer, IssueCountHistoryRow> findLatestDimensionCountsForEntity(DbSession session, String entityId,
    EntityType entityType) {
    return getMapper(session)
      .findLatestDimensionCountsForEntity(new ColumnEntityId(entityId), new ColumnEntityType(entityType))
      .stream().map(org.melrovex.history.server.db.binding.IssueCountHistoryRow::toHistoryRow)
      .collect(Collectors.toMap(IssueCountHistoryRow::dimensionId, Function.identity()));
  }

  /**
   * Defaults useCloudStatusSemantics to false.
   */
  public Map<String, Long> findLatestProjectIssueCounts(DbSession session, List<String> branchIds,
    IssueCountHistoryFilters filters, @Nullable Instant atOrBefore) {
    return findLatestProjectIssueCounts(session, branchIds, filters, atOrBefore, false);
  }

  /**
   * Variant that forwards {@code useCloudStatusSemantics} to the mapper.
   */
  public Map<String, Long> findLatestProjectIssueCounts(DbSession session, List<String> branchIds,
    IssueCountHistoryFilters filters, @Nullable Instant atOrBefore, boolean useCloudStatusSemantics) {
    // Empty input returns an empty immutable map without reaching the mapper.
    if (branchIds.isEmpty()) {
      return Map.of();
    }
    // executeLargeInputs splits branchIds into partitions and runs one mapper call per partition,
    // with the entity type fixed to PROJECT_BRANCH, then concatenates the rows. A null atOrBefore
    // stays null, so no cutoff applies; otherwise an Instant one second after the epoch becomes
    // 1000.
    var results = DatabaseUtils.executeLargeInputs(branchIds,
      partition -> getMapper(session).findLatestProjectIssueCounts(partition.stream().map(ColumnEntityId::new)
        .toList(), new ColumnEntityType(EntityType.PROJECT_BRANCH), filters,
        atOrBefore == null ? null : atOrBefore.toEpochMilli(), useCloudStatusSemantics));
    return results.stream().collect(Collectors.toMap(ProjectIssueCountRow::branchId, ProjectIssueCountRow::issueCount));
  }

  public List<IssueCountHistoryQueryRow> query(DbSession session, IssueCountHistoryQuery query) {
    var mapper = getMapper(session);
    var binding = org.melrovex.history.server.db.binding.IssueCountHistoryQuery.from(query);
    // A null sliceBy selects the unsliced query, and any slice selects querySliced with the same
    // binding.
    return query.sliceBy() == null
      ? mapper.queryUnsliced(binding)
      : mapper.querySliced(binding);
  }

  public void deleteHistoryForEntity(DbSession session, String entityId, EntityType entityType) {
    getMapper(session).deleteForEntity(new ColumnEntityId(entityId), new ColumnEntityType(entityType));
  }

  /**
   * The threshold is inclusive and is truncated to milliseconds by toEpochMilli.
   */
  public void deleteAllHistoryFromOnOrBefore(DbSession session, Instant thresholdInclusive) {
    getMapper(session).deleteAllHistoryFromOnOrBefore(thresholdInclusive.toEpochMilli());
  }

  private static IssueCountHistoryMapper getMapper(DbSession session) {
    return session.getMapper(IssueCountHistoryMapper.class);
  }
}
