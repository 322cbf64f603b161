/*
 * Turns a batch of fixed pull request issues into per-day counts and upserts them in the caller's
 * session, without committing. recordFixedIssues first drops incomplete events, then groups the
 * rest by CountKey. It resolves every dimension key to an id with one getOrCreate call, and
 * upserts one PrResolutionHistory row per group in WRITE_ORDER.
 */
package org.melrovex.history.server.service;

import java.time.Instant;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.db.DbSession;
import org.melrovex.history.HistoryServiceUtils;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.FixedIssueForHistory;
import org.melrovex.history.model.IssueCountDimension;
import org.melrovex.history.model.IssueCountDimensionKey;
import org.melrovex.history.model.IssueType;
import org.melrovex.history.model.PrResolutionHistory;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.repository.PrResolutionHistoryRepository;
import org.springframework.stereotype.Service;

/**
 * Counts the issues fixed in pull requests, one row per pull request, UTC close day and dimension,
 * written in the caller's session.
 */
@Service
public class PrResolutionHistoryRecordingService {

  private static final Logger LOG = LoggerFactory.getLogger(PrResolutionHistoryRecordingService.class);

  /**
   * Orders rows by entity id, then dimension id, then day, so a batch always upserts in the same
   * sequence.
   */
  private static final Comparator<PrResolutionHistory> WRITE_ORDER = Comparator
    .comparing(PrResolutionHistory::entityId)
    .thenComparing(PrResolutionHistory::dimensionId)
    .thenComparing(PrResolutionHistory::recordedAt);

  private final HistoryDbClient dbClient;
  private final PrResolutionHistoryRepository repository;

  public PrResolutionHistoryRecordingService(HistoryDbClient dbClient, PrResolutionHistoryRepository repository) {
    this.dbClient = dbClient;
    this.repository = repository;
  }

  /**
   * The caller owns the session: this method neither opens, commits nor closes it.
   */
  public void recordFixedIssues(DbSession session, Collection<FixedIssueForHistory> issues) {
    Map<CountKey, Integer> counts = new LinkedHashMap<>();
    for (FixedIssueForHistory issue : issues) {
      // resolveIssueType may return null, which is one of the skip conditions checked next.
      IssueType issueType = IssueResolutionHistoryDimensions.resolveIssueType(issue.issueType());
      // An event with no branch uuid, no severity or no known issue type is logged and left out of
      // the counts.
      if (issue.branchUuid() == null || issue.issueSeverity() == null || issueType == null) {
        LOG.warn("Skipping pull request fixed issue history event: {}", issue);
        continue;
      }
      var dimensionKey = IssueResolutionHistoryDimensions.createKey(issue.issueSeverity(), issue.previousStatus(), issueType, issue.impacts());
      // closeDate is epoch milliseconds truncated to UTC midnight: closes at 00:10 and at 23:50 on
      // the same UTC day share one count.
      var day = HistoryServiceUtils.toUtcMidnight(Instant.ofEpochMilli(issue.closeDate()));
      // Each event adds 1 to its group, so three fixes in one branch, day and dimension give a
      // count of 3.
      counts.merge(new CountKey(issue.branchUuid(), day, dimensionKey), 1, Integer::sum);
    }
    // Returns before touching the dimension table when every event was skipped or the input was
    // empty.
    if (counts.isEmpty()) {
      return;
    }
    // The dimension keys are collected into a set, so a key shared by several groups is requested
    // only once. The result is then indexed by key for the lookup below.
    Map<IssueCountDimensionKey, IssueCountDimension> dimensions = dbClient.issueCountDimensionsRepository()
      .getOrCreate(session, counts.keySet().stream().map(CountKey::dimensionKey).collect(Collectors.toSet()))
      .stream().collect(Collectors.toMap(IssueCountDimension::key, Function.identity()));
    // The CountKey's first field, filled from issue.branchUuid(), becomes the row's entity id,
    // recorded as a PROJECT_BRANCH entity, with the group count as issuesResolved.
    counts.entrySet().stream()
      .map(entry -> new PrResolutionHistory(entry.getKey().pullRequestUuid(), EntityType.PROJECT_BRANCH,
        dimensions.get(entry.getKey().dimensionKey()).id(), entry.getKey().day(), entry.getValue()))
      .sorted(WRITE_ORDER)
      .forEach(row -> repository.upsert(session, row));
  }

  /**
   * Grouping key for the counts; a record, so equal field values merge into the same entry.
   */
  private record CountKey(String pullRequestUuid, Instant day, IssueCountDimensionKey dimensionKey) {
  }
}
