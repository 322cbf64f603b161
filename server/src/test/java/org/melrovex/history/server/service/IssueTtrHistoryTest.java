/*
 * Integration tests for time-to-resolution history. Fixed issues go through the recording services
 * into issue_ttr_history rows, one per entity, day and dimension, each holding total minutes and a
 * count plus a recent pair of the same. The query service turns these rows into daily points, and
 * the project service turns them into ranked branch listings. All tests share one started context
 * and data source, and clean() empties the tables before each test. Fixtures sit on days counted
 * from D0 and close at noon, and expected values are sums and averages of the minutes passed to
 * fixed().
 */
package org.melrovex.history.server.service;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.ibatis.exceptions.PersistenceException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.melrovex.history.model.BranchType;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.FixedIssueForHistory;
import org.melrovex.history.model.IssueCountDimension;
import org.melrovex.history.model.IssueCountDimensionKey;
import org.melrovex.history.model.IssueCountHistoryFilters;
import org.melrovex.history.model.IssueCountHistoryImpactFilter;
import org.melrovex.history.model.IssueResolutionHistoryQuery;
import org.melrovex.history.model.IssueResolutionStatistic;
import org.melrovex.history.model.ProjectBranch;
import org.melrovex.history.server.HistoryTestContainer;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.repository.IssueCountDimensionsRepository;
import org.sonar.db.DBSessions;
import org.sonar.db.DbSession;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.melrovex.history.model.IssueResolutionStatistic.MTTR;
import static org.melrovex.history.model.IssueResolutionStatistic.RECENT_MTTR;
import static org.melrovex.history.model.IssueResolutionStatistic.RESOLVED_ISSUES;

class IssueTtrHistoryTest {

  /**
   * Milliseconds in a day; ttrRows divides by it to turn recorded_at into a day index counted from
   * D0.
   */
  private static final long DAY = 86_400_000L;
  /**
   * UTC midnight ten days back, so the noon closes on days 0 and 1 lie in the past.
   */
  private static final long D0 = Instant.now().truncatedTo(ChronoUnit.DAYS).minus(10, ChronoUnit.DAYS).toEpochMilli();
  /** Detected 40 days before its close, so never recent. */
  private static final long OLD = 40 * 1440;
  /**
   * Branches a, b and c of three projects; listing() passes all three, and c ranks at 0 whenever
   * it has no fixes.
   */
  private static final ProjectBranch A = new ProjectBranch("a", "pa", "Alpha", "main");
  private static final ProjectBranch B = new ProjectBranch("b", "pb", "Beta", "main");
  private static final ProjectBranch C = new ProjectBranch("c", "pc", "Gamma", "main");

  private static AnnotationConfigApplicationContext context;
  private static DataSource dataSource;
  /**
   * Gives each fixed() issue a distinct id across all tests.
   */
  private static final AtomicInteger issueIds = new AtomicInteger();

  @BeforeAll
  static void start() throws Exception {
    context = HistoryTestContainer.start();
    dataSource = HistoryTestContainer.dataSource();
    // Runs the host-directory script from the stubs, so the host_* tables that clean() empties and
    // the aggregation test fills can be used.
    HistoryTestContainer.runSql(dataSource,
      Files.readString(Path.of("../stubs/host/src/main/resources/org/melrovex/history/host/host-directory.sql")));
  }

  @AfterAll
  static void stop() {
    context.close();
  }

  @BeforeEach
  void clean() {
    // Context and database live for the whole class, so each test must start from empty tables.
    HistoryTestContainer.clean(dataSource, "issue_ttr_history", "issue_count_dimensions", "host_branches",
      "host_collection_projects", "host_collections");
  }

  @Test
  void records_one_row_per_branch_day_and_dimension_and_a_second_batch_adds_to_it() {
    // Two fixes of 60 and 40 minutes on day 0 and one OLD fix on day 1, all sent through the
    // combined recording service.
    context.getBean(IssueResolutionHistoryRecordingService.class).recordFixedIssues(List.of(
      fixed("a", "BUG", "HIGH", 0, 60), fixed("a", "BUG", "HIGH", 0, 40), fixed("a", "BUG", "HIGH", 1, OLD)));
    // A later batch on the same branch, day and dimension adds to the row: 60 + 40 + 20 = 120
    // minutes over 3 issues. The day 1 row holds 40 * 1440 = 57600 minutes but no recent total.
    recordTtr(List.of(fixed("a", "BUG", "HIGH", 0, 20)));

    assertThat(ttrRows()).containsExactly("a,PROJECT_BRANCH,0,120,3,120,3", "a,PROJECT_BRANCH,1,57600,1,0,0");
  }

  @Test
  void aggregates_the_main_branches_of_an_application_and_replaces_on_rerun() {
    recordScenario();
    // Only a, b and c are main branches, and app groups projects pa and pb, so a2 and c stay out
    // of the aggregation.
    HistoryTestContainer.runSql(dataSource, "INSERT INTO host_branches VALUES ('a','pa','main',true),('a2','pa','f',false),"
      + "('b','pb','main',true),('c','pc','main',true); INSERT INTO host_collection_projects VALUES ('app','pa'),('app','pb');"
      + " INSERT INTO host_collections VALUES ('app','APPLICATION')");
    // Clock fixed 5 ms into day 1, so the aggregation is recorded for day 1.
    var recorder = new IssueTtrHistoryRecordingService(context.getBean(HistoryDbClient.class),
      context.getBean(RetryableOrderedBatchWriter.class), Clock.fixed(Instant.ofEpochMilli(D0 + DAY + 5), ZoneOffset.UTC));

    // Aggregating app as a portfolio writes no app row here.
    recorder.recordIssueTtrHistoryForAggregation("app", EntityType.PORTFOLIO);
    assertThat(ttrRows()).noneMatch(row -> row.startsWith("app"));
    recorder.recordIssueTtrHistoryForAggregation("app", EntityType.APPLICATION);
    // Run twice, yet the day 1 row is 30 (a) + 600 (b) = 630 over 2, not doubled: a rerun replaces
    // its rows.
    recorder.recordIssueTtrHistoryForAggregation("app", EntityType.APPLICATION);

    assertThat(ttrRows()).filteredOn(row -> row.startsWith("app")).containsExactly("app,APPLICATION,1,630,2,630,2");
    // MTTR is the total over the count: 630 / 2 = 315.
    assertThat(history("app", EntityType.APPLICATION, MTTR, null, null)).containsExactly("1:ALL=315");

    // A dimension only pb had is gone from the rerun once pb leaves the application.
    recordTtr(List.of(fixed("b", "CODE_SMELL", "LOW", 1, 10)));
    recorder.recordIssueTtrHistoryForAggregation("app", EntityType.APPLICATION);
    HistoryTestContainer.runSql(dataSource, "DELETE FROM host_collection_projects WHERE project_key = 'pb'");
    recorder.recordIssueTtrHistoryForAggregation("app", EntityType.APPLICATION);
    // With pb removed, only a's 30-minute fix remains: 30 over 1.
    assertThat(ttrRows()).filteredOn(row -> row.startsWith("app")).containsExactly("app,APPLICATION,1,30,1,30,1");
  }

  @Test
  void history_gives_each_statistic_per_day_over_the_window_unsliced_sliced_and_filtered() {
    recordScenario();

    // Points come newest first, and day 1 also counts day 0's fixes: 2 + 1 = 3 resolved.
    assertThat(history(RESOLVED_ISSUES, null, null)).containsExactly("1:ALL=3", "0:ALL=2");
    // Day 0 is (60 + 57600) / 2 = 28830; day 1 is (60 + 57600 + 30) / 3 = 19230.
    assertThat(history(MTTR, null, null)).containsExactly("1:ALL=19230", "0:ALL=28830");
    // The recent figures leave out the OLD smell: 60 / 1 on day 0 and (60 + 30) / 2 = 45 on day 1.
    assertThat(history(RECENT_MTTR, null, null)).containsExactly("1:ALL=45", "0:ALL=60");
    assertThat(history(RESOLVED_ISSUES, "TYPE", null)).containsExactly("1:CODE_SMELL=1,BUG=2", "0:CODE_SMELL=1,BUG=1");
    // The smell has no recent fix, so RECENT_MTTR has no CODE_SMELL slice.
    assertThat(history(RECENT_MTTR, "TYPE", null)).containsExactly("1:BUG=45", "0:BUG=60");
    // No fix here has a previous status, so none has a STATUS slice.
    assertThat(history(RESOLVED_ISSUES, "STATUS", null)).isEmpty();
    // Filtering to the smell's dimension gives no day 1 point, unlike the unfiltered query.
    assertThat(history(RESOLVED_ISSUES, null, new IssueCountHistoryFilters(null, null, null, null, null, List.of("CODE_SMELL_LOW"))))
      .containsExactly("0:ALL=1");
    // These filters keep only the two HIGH bugs: 60 on day 0, then (60 + 30) / 2 = 45.
    assertThat(history(MTTR, null, new IssueCountHistoryFilters(null, null, List.of(2), null,
      List.of(new IssueCountHistoryImpactFilter("MAINTAINABILITY", 4)), null))).containsExactly("1:ALL=45", "0:ALL=60");
  }

  @Test
  void listing_ranks_the_branches_by_the_statistic() {
    recordScenario();

    // Listed as of day 1, highest value first. c has no rows and shows 0, and the trend is null
    // when no trend date is given.
    assertThat(listing(MTTR, null)).containsExactly("a=19230/null", "b=600/null", "c=0/null");
    // For the recent figure, b's 600-minute fix outranks a's 45.
    assertThat(listing(RECENT_MTTR, null)).containsExactly("b=600/null", "a=45/null", "c=0/null");
    assertThat(listing(RESOLVED_ISSUES, null)).containsExactly("a=3/null", "b=1/null", "c=0/null");
  }

  @Test
  void skips_issues_closed_before_detection_of_unsupported_or_null_type_or_without_branch() {
    // Only the 7-minute bug is kept. The -1 puts detection after close, and the hotspot, lowercase
    // type, null type and null branch are dropped.
    recordTtr(List.of(fixed("a", "BUG", "HIGH", 0, 7), fixed("a", "BUG", "HIGH", 0, -1),
      fixed("a", "SECURITY_HOTSPOT", "HIGH", 0, 5), fixed("a", "bug", "HIGH", 0, 5), fixed("a", null, "HIGH", 0, 5),
      fixed(null, "BUG", "HIGH", 0, 5)));

    assertThat(ttrRows()).containsExactly("a,PROJECT_BRANCH,0,7,1,7,1");
  }

  @Test
  void recent_totals_need_detection_and_open_within_30_days_boundary_included() {
    // Half a day into day 0; the boundary lies exactly 30 days earlier.
    long now = D0 + DAY / 2;
    long boundary = now - 30 * DAY;
    var recorder = new IssueTtrHistoryRecordingService(context.getBean(HistoryDbClient.class),
      context.getBean(RetryableOrderedBatchWriter.class), Clock.fixed(Instant.ofEpochMilli(now), ZoneOffset.UTC));

    // Issue 1 is detected and opened on the boundary, issue 2 is detected 1 ms before it, and
    // issue 3 is opened 1 ms before it.
    recorder.recordFixedIssues(List.of(issue("1", boundary, boundary, now), issue("2", boundary - 1, boundary, now),
      issue("3", boundary, boundary - 1, now)));

    // Each issue lasts 30 days = 43200 minutes, since the extra millisecond adds no minute, giving
    // 3 * 43200 = 129600. Only issue 1 counts as recent.
    assertThat(ttrRows()).containsExactly("a,PROJECT_BRANCH,0,129600,3,43200,1");
  }

  @Test
  void a_dimension_missing_after_get_or_create_fails_the_whole_batch() {
    // Returns every dimension but one, so one key of the batch ends up without a dimension.
    var dimensions = new IssueCountDimensionsRepository() {
      @Override
      public Set<IssueCountDimension> getOrCreate(DbSession session, Collection<IssueCountDimensionKey> keys) {
        return super.getOrCreate(session, keys).stream().skip(1).collect(Collectors.toSet());
      }
    };
    var client = new HistoryDbClient(context.getBean(DBSessions.class), dimensions, null,
      context.getBean(HistoryDbClient.class).issueTtrHistoryRepository(), null, null);
    var recorder = new IssueTtrHistoryRecordingService(client, context.getBean(RetryableOrderedBatchWriter.class));

    // Two fixes with different dimensions; whichever dimension is lost makes the batch throw.
    assertThatThrownBy(() -> recorder.recordFixedIssues(List.of(fixed("a", "BUG", "HIGH", 0, 1), fixed("b", "BUG", "LOW", 0, 1))))
      .isInstanceOf(IllegalStateException.class);
    // Nothing of the batch is written, not even the fix whose dimension was found.
    assertThat(ttrRows()).isEmpty();
  }

  @Test
  void batch_writer_retries_only_retryable_sql_states_up_to_three_attempts() {
    // One failure followed by success takes 2 attempts.
    assertThat(attempts("40P01", 1)).isEqualTo(2);
    // A state that fails every time is given up after the third attempt, and the exception is
    // rethrown.
    assertThatThrownBy(() -> attempts("40001", 3)).isInstanceOf(PersistenceException.class);
    assertThat(attemptCount).hasValue(3);
    // This state is not retried: one attempt, then the exception.
    assertThatThrownBy(() -> attempts("23505", 1)).isInstanceOf(PersistenceException.class);
    assertThat(attemptCount).hasValue(1);
  }

  @Test
  void severity_slice_names_the_severities_and_drops_unknown_ones() {
    recordTtr(List.of(fixed("a", "BUG", "HIGH", 0, 10), fixed("a", "BUG", "MAJOR", 0, 10), fixed("a", "BUG", "INFO", 0, 10)));

    // HIGH and INFO become named slices, while MAJOR is dropped rather than counted.
    assertThat(history(RESOLVED_ISSUES, "SEVERITY", null)).containsExactly("0:INFO=1,HIGH=1");
  }

  @Test
  void trend_is_the_percent_change_and_null_against_a_zero_base() {
    recordScenario();
    // c gets 0 minutes on day 0 and 100 on day 1.
    recordTtr(List.of(fixed("c", "BUG", "HIGH", 0, 0), fixed("c", "BUG", "HIGH", 1, 100)));

    // The trend compares against the value at D0. For a it goes from 28830 to 19230, about -33.3
    // percent. b has no value at D0 and c's D0 value is 0 / 1 = 0, so both trends are null; c's
    // value is (0 + 100) / 2 = 50.
    assertThat(listing(MTTR, D0)).containsExactly("a=19230/" + (19230 - 28830) * 100.0 / 28830, "b=600/null", "c=50/null");
  }

  @Test
  void rejects_a_page_out_of_range() {
    var service = context.getBean(ProjectIssueResolutionService.class);
    // Page 0, size -1 and size 5001 are each rejected: pages count from 1, and the size is bounded
    // on both sides.
    for (int[] page : new int[][] {{0, 10}, {1, -1}, {1, 5001}}) {
      assertThatThrownBy(() -> service.getProjectIssueResolution(List.of(A), Set.of("a"), MTTR, null, null,
        Instant.now(), null, page[0], page[1])).isInstanceOf(IllegalArgumentException.class);
    }
  }

  /**
   * Kept as a field so the test can read the count after attempts() has thrown.
   */
  private static final AtomicInteger attemptCount = new AtomicInteger();

  /** Counts the attempts of a write whose first failures throw the given SQL state. */
  private static int attempts(String sqlState, int failures) {
    // Reset so each call counts from zero.
    attemptCount.set(0);
    // Writes one row with a callback that throws a PersistenceException wrapping the given SQL
    // state for the first `failures` calls, then succeeds.
    context.getBean(RetryableOrderedBatchWriter.class).write("test", context.getBean(HistoryDbClient.class)::openReadWriteSession,
      List.of(1), Comparator.naturalOrder(), (session, row) -> {
        if (attemptCount.incrementAndGet() <= failures) {
          throw new PersistenceException(new SQLException("failure", sqlState));
        }
      });
    return attemptCount.get();
  }

  /** Branch a on days 0 and 1 (one old smell), b on day 1, and a non-main branch a2 on day 1. */
  private static void recordScenario() {
    // The combined recording service used here also fills issue_ttr_history, as the first test
    // shows.
    context.getBean(IssueResolutionHistoryRecordingService.class).recordFixedIssues(List.of(
      fixed("a", "BUG", "HIGH", 0, 60), fixed("a", "CODE_SMELL", "LOW", 0, OLD), fixed("a", "BUG", "HIGH", 1, 30),
      fixed("b", "BUG", "HIGH", 1, 600), fixed("a2", "BUG", "HIGH", 1, 5)));
  }

  private static void recordTtr(List<FixedIssueForHistory> issues) {
    // Writes only through the TTR recorder, adding to any rows already there.
    context.getBean(IssueTtrHistoryRecordingService.class).recordFixedIssues(issues);
  }

  /** Closed at noon of day {@code day} after {@code minutes}, with a maintainability impact of its severity. */
  private static FixedIssueForHistory fixed(String branch, String type, String severity, int day, long minutes) {
    // Noon of the given day, so the close stays inside that day's index.
    long close = D0 + day * DAY + DAY / 2;
    // Detection and open both lie `minutes` before close, so the fix lasts exactly that long.
    return new FixedIssueForHistory("i" + issueIds.incrementAndGet(), "p", branch, BranchType.BRANCH, type, severity, null,
      Map.of("MAINTAINABILITY", severity), close - minutes * 60_000, close - minutes * 60_000, close);
  }

  private static FixedIssueForHistory issue(String id, long detection, long open, long close) {
    // Unlike fixed(), detection, open and close are set separately, and there are no impacts.
    return new FixedIssueForHistory(id, "p", "a", BranchType.BRANCH, "BUG", "HIGH", null, Map.of(), detection, open, close);
  }

  private static List<String> history(IssueResolutionStatistic statistic, String sliceBy, IssueCountHistoryFilters filters) {
    return history("a", EntityType.PROJECT_BRANCH, statistic, sliceBy, filters);
  }

  private static List<String> history(String entityId, EntityType entityType, IssueResolutionStatistic statistic, String sliceBy,
    IssueCountHistoryFilters filters) {
    // Runs from D0 to 1 ms past the start of day 1, so the window takes in days 0 and 1.
    var query = new IssueResolutionHistoryQuery(entityId, entityType, Instant.ofEpochMilli(D0),
      Instant.ofEpochMilli(D0 + DAY + 1), sliceBy, filters);
    // Each point becomes its day index, a colon, and its key=value slices joined by commas.
    return context.getBean(IssueTtrHistoryService.class).query(statistic, query).stream()
      .map(point -> (point.date().toEpochMilli() - D0) / DAY + ":" + point.distribution().stream()
        .map(slice -> slice.key() + "=" + slice.value()).collect(Collectors.joining(",")))
      .toList();
  }

  private static List<String> listing(IssueResolutionStatistic statistic, Long trendSince) {
    // Lists branches a, b and c as of the start of day 1, on the first page of 10.
    var response = context.getBean(ProjectIssueResolutionService.class).getProjectIssueResolution(List.of(A, B, C),
      Set.of("a", "b", "c"), statistic, null, null, Instant.ofEpochMilli(D0 + DAY),
      trendSince == null ? null : Instant.ofEpochMilli(trendSince), 1, 10);
    return response.projectIssueResolution().stream()
      .map(item -> item.branchId() + "=" + item.value() + "/" + item.trend())
      .toList();
  }

  /** Rows as entity, type, day index, totals and counts. */
  private static List<String> ttrRows() {
    // The day index comes from integer division, so any time within a day maps to that day.
    return HistoryTestContainer.rows(dataSource,
      "SELECT concat_ws(',', entity_id, entity_type, (recorded_at - " + D0 + ") / " + DAY + ", total_minutes_to_resolution,"
        + " issues_resolved, total_minutes_to_resolution_recent, issues_resolved_recent) FROM issue_ttr_history"
        + " ORDER BY entity_id, recorded_at");
  }
}
