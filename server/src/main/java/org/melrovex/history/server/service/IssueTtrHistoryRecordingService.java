/*
 * Turns fixed-issue events into time-to-resolution totals per branch, UTC day and dimension, and
 * upserts them as history rows. Issues are first filtered, then turned into prepared entries and
 * summed into one totals object per grouping key. Inside a database session, the dimension ids for
 * all keys are fetched or created, and each group becomes a delta. The deltas are written in a
 * fixed order through the batch writer. One variant lets the writer open its own batch-mode
 * session; the other writes in the caller's session. A separate method asks the repository to
 * aggregate the current UTC day, retrying the transaction.
 */
package org.melrovex.history.server.service;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.db.DbSession;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.FixedIssueForHistory;
import org.melrovex.history.model.IssueCountDimension;
import org.melrovex.history.model.IssueCountDimensionKey;
import org.melrovex.history.model.IssueCountSeverity;
import org.melrovex.history.model.IssueTtrHistory;
import org.melrovex.history.model.IssueType;
import org.melrovex.history.server.db.HistoryDbClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IssueTtrHistoryRecordingService {

  private static final Logger LOG = LoggerFactory.getLogger(IssueTtrHistoryRecordingService.class);

  /**
   * One key per severity value for each of code smell, bug and vulnerability, with a null previous
   * status and no impacts; it is built once when the class loads.
   */
  static final Set<IssueCountDimensionKey> INITIAL_TTR_DIMENSION_KEYS = createInitialTtrDimensionKeys();

  /**
   * Rows are sorted by entity id, then entity type, then dimension id, then newest day first, so
   * every batch writes in a deterministic order whatever order the grouping map held.
   */
  private static final Comparator<HistoryDelta> HISTORY_ROW_WRITE_ORDER = Comparator
    .comparing(HistoryDelta::key, Comparator
      .comparing(GroupedWriteKey::entityId)
      .thenComparing(GroupedWriteKey::entityType))
    .thenComparing(HistoryDelta::dimensionId)
    .thenComparing(HistoryDelta::key, Comparator.comparing(GroupedWriteKey::recordedAt, Comparator.reverseOrder()));

  private final HistoryDbClient dbClient;
  private final Clock clock;
  private final RetryableOrderedBatchWriter batchWriter;

  @Autowired
  public IssueTtrHistoryRecordingService(HistoryDbClient dbClient, RetryableOrderedBatchWriter batchWriter) {
    // The system UTC clock sets both the 30-day recent window and the day used for aggregation;
    // the other constructor lets a fixed clock be passed in.
    this(dbClient, batchWriter, Clock.systemUTC());
  }

  public IssueTtrHistoryRecordingService(HistoryDbClient dbClient, RetryableOrderedBatchWriter batchWriter, Clock clock) {
    this.dbClient = dbClient;
    this.clock = clock;
    this.batchWriter = batchWriter;
  }

  @Deprecated(forRemoval = false)
  public void recordFixedIssues(Collection<FixedIssueForHistory> issues) {
    // The writer opens its own batch-mode session under the name "issue-ttr-history" instead of
    // using a caller's session.
    persistHistoryBatch(prepareBatch(issues));
  }

  public void recordFixedIssues(DbSession session, Collection<FixedIssueForHistory> issues) {
    var entries = prepareBatch(issues);
    // An empty batch returns here, so no dimension lookup or write touches the caller's session.
    if (entries.isEmpty()) {
      return;
    }
    batchWriter.writeInSession(session, toHistoryDeltas(session, entries), HISTORY_ROW_WRITE_ORDER, this::persistHistoryDelta);
  }

  private Map<GroupedWriteKey, HistoryTotals> prepareBatch(Collection<FixedIssueForHistory> issues) {
    // Collecting into a Set means issues that are equal under equals are counted only once.
    var filteredIssues = issues.stream()
      .filter(IssueTtrHistoryRecordingService::hasNonNegativeDuration)
      .filter(IssueTtrHistoryRecordingService::hasSupportedIssueType)
      .collect(Collectors.toSet());
    return groupEntriesByWriteKey(filteredIssues);
  }

  private Map<GroupedWriteKey, HistoryTotals> groupEntriesByWriteKey(Collection<FixedIssueForHistory> issues) {
    Map<GroupedWriteKey, HistoryTotals> groupedEntries = new LinkedHashMap<>();
    for (FixedIssueForHistory issue : issues) {
      var entry = prepareEntry(issue);
      if (entry == null) {
        continue;
      }
      // The entity type is always PROJECT_BRANCH here; two issues on the same branch, closed on
      // the same UTC day with the same dimension key, add into one totals object.
      GroupedWriteKey branchKey = new GroupedWriteKey(entry.branchUuid(), EntityType.PROJECT_BRANCH, entry.recordedAt(), entry.dimensionKey());
      groupedEntries.computeIfAbsent(branchKey, key -> new HistoryTotals()).add(entry);
    }
    return groupedEntries;
  }

  private void persistHistoryBatch(Map<GroupedWriteKey, HistoryTotals> groupedEntries) {
    if (groupedEntries.isEmpty()) {
      return;
    }

    // The deltas are built inside the session the writer opens, so dimensions are looked up or
    // created in the same session as the upserts.
    batchWriter.write("issue-ttr-history", dbClient::openReadWriteSessionWithBatchMode,
      session -> toHistoryDeltas(session, groupedEntries), HISTORY_ROW_WRITE_ORDER, this::persistHistoryDelta);
  }

  private void persistHistoryDelta(DbSession session, HistoryDelta delta) {
    dbClient.issueTtrHistoryRepository().upsert(session, toIssueTtrHistory(delta));
  }

  private static IssueTtrHistory toIssueTtrHistory(HistoryDelta delta) {
    GroupedWriteKey key = delta.key();
    return new IssueTtrHistory(key.entityId(), key.entityType(), delta.dimensionId(), key.recordedAt(),
      delta.totalMinutesToResolution(), delta.issuesResolved(), delta.totalMinutesToResolutionRecent(), delta.issuesResolvedRecent());

  }

  private List<HistoryDelta> toHistoryDeltas(DbSession session, Map<GroupedWriteKey, HistoryTotals> groupedEntries) {
    // Distinct dimension keys from all groups go into a single getOrCreate call.
    Map<IssueCountDimensionKey, IssueCountDimension> dimensionsByKey = findDimensions(session,
      groupedEntries.keySet().stream().map(GroupedWriteKey::dimensionKey).collect(Collectors.toSet()));

    return groupedEntries.entrySet().stream()
      .map(entry -> toHistoryDelta(entry.getKey(), entry.getValue(), dimensionsByKey))
      .toList();
  }

  private static HistoryDelta toHistoryDelta(GroupedWriteKey groupedWriteKey,
    HistoryTotals totals,
    Map<IssueCountDimensionKey, IssueCountDimension> dimensionsByKey) {

    IssueCountDimension dimension = dimensionsByKey.get(groupedWriteKey.dimensionKey());
    if (dimension == null) {
      // One missing dimension fails the whole batch rather than skipping that group.
      throw new IllegalStateException("Dimension with key %s not found".formatted(groupedWriteKey.dimensionKey()));
    }

    return new HistoryDelta(
      groupedWriteKey,
      dimension.id(),
      totals.totalMinutesToResolution,
      totals.issuesResolved,
      totals.totalMinutesToResolutionRecent,
      totals.issuesResolvedRecent);
  }

  private static boolean hasRequiredFields(FixedIssueForHistory issue) {
    return issue.projectUuid() != null && issue.issueSeverity() != null && issue.issueType() != null;
  }

  private @Nullable PreparedBatchEntry prepareEntry(FixedIssueForHistory fixedIssue) {
    if (!hasRequiredFields(fixedIssue)) {
      LOG.warn("Skipping issue fixed TTR history event because required fields are missing: {}", fixedIssue);
      return null;
    }
    String issueTypeName = fixedIssue.issueType();
    IssueType issueType = resolveIssueType(issueTypeName);
    if (issueType == null) {
      LOG.warn("Skipping issue fixed TTR history event because issue type {} is not supported: {}", issueTypeName, fixedIssue);
      return null;
    }
    // An entry cannot be grouped without a branch id, so the issue is logged and dropped.
    if (fixedIssue.branchUuid() == null) {
      LOG.warn("Skipping issue fixed TTR history event because branch UUID could not be resolved for issue {}", fixedIssue.issueUuid());
      return null;
    }

    // Minutes are truncated toward zero, e.g. a close 90,000 ms after detection gives 1 minute.
    // The row day is the UTC midnight of the close date.
    return new PreparedBatchEntry(
      fixedIssue.branchUuid(),
      createDimensionKey(fixedIssue, issueType),
      Duration.ofMillis(fixedIssue.closeDate() - fixedIssue.detectionDate()).toMinutes(),
      toRecordedAt(fixedIssue.closeDate()),
      isRecentlyIntroduced(fixedIssue));
  }

  private boolean isRecentlyIntroduced(FixedIssueForHistory fixedIssue) {
    // An issue counts as recent only if both its detection date and its open date are at or after
    // the instant 30 days before the clock's now; a detection 31 days ago makes it not recent.
    long thirtyDaysAgo = clock.instant().minus(30, ChronoUnit.DAYS).toEpochMilli();
    return fixedIssue.detectionDate() >= thirtyDaysAgo && fixedIssue.openDate() >= thirtyDaysAgo;
  }

  private static boolean hasNonNegativeDuration(FixedIssueForHistory item) {
    // The check is strict, so an issue closed at its detection instant passes and adds 0 minutes
    // while still counting as resolved.
    if (item.closeDate() < item.detectionDate()) {
      LOG.info("Skipping issue with closed date < open date: {}", item);
      return false;
    }
    return true;
  }

  private static boolean hasSupportedIssueType(FixedIssueForHistory item) {
    String issueType = item.issueType();
    // A null type passes this filter and is dropped later by the required-field check in
    // prepareEntry.
    if (issueType != null && resolveIssueType(issueType) == null) {
      LOG.info("Skipping issue fixed TTR history event because issue type {} is not supported: {}", issueType, item);
      return false;
    }
    return true;
  }

  private Map<IssueCountDimensionKey, IssueCountDimension> findDimensions(DbSession session, Set<IssueCountDimensionKey> keys) {
    Set<IssueCountDimension> dimensions = dbClient.issueCountDimensionsRepository().getOrCreate(session, keys);
    // Only the counts are compared; if fewer dimensions come back than keys were asked for, the
    // whole batch fails.
    if (dimensions.size() < keys.size()) {
      throw new IllegalStateException("Error finding dimensions by key; Expected %d dimensions but found %d. Maybe some failed to be inserted?"
        .formatted(keys.size(), dimensions.size()));
    }
    // Collectors.toMap throws if two returned dimensions share a key.
    return dimensions.stream().collect(Collectors.toMap(IssueCountDimension::key, Function.identity()));
  }

  private static Instant toRecordedAt(long timestamp) {
    return toRecordedAt(Instant.ofEpochMilli(timestamp));
  }

  private static Instant toRecordedAt(Instant instant) {
    // Truncates to the start of the UTC day, e.g. 23:59 UTC maps to 00:00 UTC of that same date.
    return instant.atZone(ZoneOffset.UTC).toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant();
  }

  private static IssueCountDimensionKey createDimensionKey(FixedIssueForHistory fixedIssue, IssueType issueType) {
    return createTtrDimensionKey(fixedIssue.issueSeverity(), fixedIssue.previousStatus(), issueType, fixedIssue.impacts());
  }

  static IssueCountDimensionKey createTtrDimensionKey(String issueSeverity, String previousStatus, IssueType issueType,
    Map<String, String> impacts) {
    return IssueResolutionHistoryDimensions.createKey(issueSeverity, previousStatus, issueType, impacts);
  }

  private static Set<IssueCountDimensionKey> createInitialTtrDimensionKeys() {
    EnumSet<IssueType> issueTypes = EnumSet.of(IssueType.CODE_SMELL, IssueType.BUG, IssueType.VULNERABILITY);
    // The result has three keys for each severity value.
    return Arrays.stream(IssueCountSeverity.values())
      .flatMap(severity -> issueTypes.stream()
        .map(issueType -> createTtrDimensionKey(severity.getName(), null, issueType, Map.of())))
      .collect(Collectors.toUnmodifiableSet());
  }

  /**
   * Records the aggregation TTR history of the given entity for the current UTC day.
   */
  public void recordIssueTtrHistoryForAggregation(String entityId, EntityType entityType) {
    // The day comes from the injected clock, truncated to UTC midnight; this path opens a plain
    // read-write session, not a batch-mode one.
    var recordedAt = toRecordedAt(clock.instant());
    RetryableOrderedBatchWriter.retryTransaction("issue-ttr-aggregation", dbClient::openReadWriteSession,
      session -> dbClient.issueTtrHistoryRepository().recordIssueTtrHistoryForAggregation(session, entityId, entityType, recordedAt));
  }

  static @Nullable IssueType resolveIssueType(@Nullable String issueTypeName) {
    return IssueResolutionHistoryDimensions.resolveIssueType(issueTypeName);
  }

  /**
   * Mutable accumulator for one grouping key; the recent sums are always a subset of the overall
   * sums.
   */
  private static class HistoryTotals {
    private long totalMinutesToResolution;
    private int issuesResolved;
    private long totalMinutesToResolutionRecent;
    private int issuesResolvedRecent;

    private void add(PreparedBatchEntry entry) {
      // Each entry adds to the overall pair, and recent entries also add to the recent pair. E.g.
      // a recent 10-minute entry and a non-recent 30-minute entry give 40 minutes and 2 issues
      // overall, and 10 minutes and 1 issue recent.
      issuesResolved++;
      totalMinutesToResolution += entry.minutesToResolution();
      if (entry.isRecentlyIntroduced()) {
        totalMinutesToResolutionRecent += entry.minutesToResolution();
        issuesResolvedRecent++;
      }
    }
  }

  private record PreparedBatchEntry(
    String branchUuid,
    IssueCountDimensionKey dimensionKey,
    long minutesToResolution,
    Instant recordedAt,
    boolean isRecentlyIntroduced) {
  }

  /**
   * The record's equality on all four fields is what groups entries in the LinkedHashMap.
   */
  private record GroupedWriteKey(
    String entityId,
    EntityType entityType,
    Instant recordedAt,
    IssueCountDimensionKey dimensionKey) {
  }

  /**
   * Holds the resolved numeric dimension id next to the grouping key, ready to map onto one
   * history row.
   */
  private record HistoryDelta(
    GroupedWriteKey key,
    Integer dimensionId,
    long totalMinutesToResolution,
    int issuesResolved,
    long totalMinutesToResolutionRecent,
    int issuesResolvedRecent) {
  }

}
