/*
 * Records a branch's issue counts per dimension at an analysis, storing only counts that differ
 * from the latest stored ones. recordIssueCounts hands RetryableOrderedBatchWriter three things: a
 * row builder, WRITE_ORDER, and an upsert callback. Given a batch-mode session, the row builder
 * resolves dimension keys to ids, loads the branch's latest counts, and returns two collections:
 * changed counts first, then zeros for dimensions that are gone. Every row is keyed to the branch
 * as a PROJECT_BRANCH entity and stamped with the analysis date.
 */
package org.melrovex.history.server.service;

import java.time.Instant;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.sonar.db.DbSession;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.IssueCountDimension;
import org.melrovex.history.model.IssueCountDimensionKey;
import org.melrovex.history.model.IssueCountHistoryRow;
import org.melrovex.history.server.db.HistoryDbClient;
import org.springframework.stereotype.Service;

/**
 * Records a branch's issue counts by dimension at the time of an analysis. Only counts that differ
 * from the latest stored ones are written; a dimension that no longer has issues is written as 0.
 */
@Service
public class IssueCountHistoryRecordingService {

  /**
   * Orders rows by entity id, then by dimension id, giving the writer a consistent sequence for
   * its upserts.
   */
  private static final Comparator<IssueCountHistoryRow> WRITE_ORDER = Comparator
    .comparing(IssueCountHistoryRow::entityId)
    .thenComparing(IssueCountHistoryRow::dimensionId);

  private final HistoryDbClient dbClient;
  private final RetryableOrderedBatchWriter batchWriter;

  public IssueCountHistoryRecordingService(HistoryDbClient dbClient, RetryableOrderedBatchWriter batchWriter) {
    this.dbClient = dbClient;
    this.batchWriter = batchWriter;
  }

  /**
   * Writes in two phases: the counts of the analysed dimensions that changed, then 0 for every
   * dimension that had issues before and has none now.
   */
  public void recordIssueCounts(String branchUuid, Instant analysisDate, Map<IssueCountDimensionKey, Integer> countsByDimension) {
    // The writer gets a session factory rather than an open session, and a function that rebuilds
    // the rows from whatever session it supplies.
    batchWriter.writePhases("issue-count-history", dbClient::openReadWriteSessionWithBatchMode,
      session -> changedRows(session, branchUuid, analysisDate, countsByDimension), WRITE_ORDER,
      (session, row) -> dbClient.issueCountHistoryRepository().upsert(session, row));
  }

  private List<Collection<IssueCountHistoryRow>> changedRows(DbSession session, String branchUuid, Instant analysisDate,
    Map<IssueCountDimensionKey, Integer> countsByDimension) {
    // Keyed by dimension id, because stored rows refer to dimensions only by id.
    Map<Integer, Integer> countsByDimensionId = new HashMap<>();
    // getOrCreate returns a dimension for each key, creating any that are missing. The count is
    // then looked up under the key that came back.
    for (IssueCountDimension dimension : dbClient.issueCountDimensionsRepository().getOrCreate(session, countsByDimension.keySet())) {
      countsByDimensionId.put(dimension.id(), countsByDimension.get(dimension.key()));
    }
    // Latest stored count per dimension id for this branch; the filters below test it with
    // containsKey and get.
    var latest = dbClient.issueCountHistoryRepository().findLatestDimensionCountsForEntity(session, branchUuid, EntityType.PROJECT_BRANCH);
    // A dimension is written when it has no stored row or its count changed. A stored 5 against a
    // new 5 writes nothing; a stored 5 against a new 7 writes a row with 7.
    Collection<IssueCountHistoryRow> changed = countsByDimensionId.entrySet().stream()
      .filter(entry -> !latest.containsKey(entry.getKey()) || !Objects.equals(latest.get(entry.getKey()).issueCount(), entry.getValue()))
      .map(entry -> new IssueCountHistoryRow(branchUuid, EntityType.PROJECT_BRANCH, entry.getKey(), analysisDate, entry.getValue()))
      .toList();
    // A dimension stored with a nonzero count but missing from this analysis gets a 0 row. One
    // already stored as 0 is skipped, so repeated analyses do not keep adding zeros.
    Collection<IssueCountHistoryRow> vanished = latest.values().stream()
      .filter(row -> !countsByDimensionId.containsKey(row.dimensionId()) && row.issueCount() != 0)
      .map(row -> new IssueCountHistoryRow(branchUuid, EntityType.PROJECT_BRANCH, row.dimensionId(), analysisDate, 0))
      .toList();
    // Changed rows form the first phase and zero rows the second, matching the order in the method
    // comment above.
    return List.of(changed, vanished);
  }
}
