/*
 * Tests issue count recording, per-day count and density histories, the project issue counts
 * listing and concurrent dimension creation against the container's database. Most tests replay
 * recordScenario, which records counts for b1, b2 and b3 under dimension keys A, B and C. They
 * then query b1 over chosen windows and compare each point, flattened to its date and key=value
 * slices, newest first. The measure tables are truncated too, because the density test fills them
 * with ncloc.
 */
package org.melrovex.history.server.service;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.IssueCountDimensionKey;
import org.melrovex.history.model.IssueCountDistribution;
import org.melrovex.history.model.IssueCountSeverity;
import org.melrovex.history.model.IssueCountStatus;
import org.melrovex.history.model.IssueType;
import org.melrovex.history.model.IssueTypeSeverity;
import org.melrovex.history.model.ProjectBranch;
import org.melrovex.history.model.ProjectIssueCountsResponse;
import org.melrovex.history.server.HistoryTestContainer;
import org.melrovex.history.server.db.HistoryDbClient;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class IssueCountHistoryTest {

  /**
   * A is rule r1, HIGH and OPEN with a RELIABILITY impact. B is rule r2, LOW and CONFIRMED with a
   * MAINTAINABILITY impact. C has rule r2 and status ACCEPTED but no severity or impact. In the
   * expected type slices, A counts as BUG and B and C count as CODE_SMELL.
   */
  private static final IssueCountDimensionKey A = key("r1", 2, "HIGH", "OPEN", "RELIABILITY");
  private static final IssueCountDimensionKey B = key("r2", 1, "LOW", "CONFIRMED", "MAINTAINABILITY");
  private static final IssueCountDimensionKey C = new IssueCountDimensionKey(null, null, null, "ACCEPTED", null, 1, "r2", Map.of());
  private static final ProjectBranch B1 = new ProjectBranch("b1", "alpha", "Alpha", "main");
  private static final ProjectBranch B2 = new ProjectBranch("b2", "beta", "beta", "main");
  private static final ProjectBranch B3 = new ProjectBranch("b3", "gamma", "Gamma", "main");
  private static final ProjectBranch B4 = new ProjectBranch("b4", "delta", "Delta", "main");

  private static AnnotationConfigApplicationContext context;
  private static DataSource dataSource;
  private static IssueCountHistoryService history;

  @BeforeAll
  static void start() {
    context = HistoryTestContainer.start();
    dataSource = HistoryTestContainer.dataSource();
    history = context.getBean(IssueCountHistoryService.class);
  }

  @AfterAll
  static void stop() {
    context.close();
  }

  @BeforeEach
  void clean() {
    HistoryTestContainer.clean(dataSource, "issue_count_history", "issue_count_dimensions", "measure_history",
      "measure_key_mappings");
  }

  @Test
  void records_only_changed_counts_and_a_vanished_dimension_as_zero() {
    recordScenario();

    // Only changes are stored. 03-01 stores CONFIRMED=2 and OPEN=3. On 03-02, 09:00 stores
    // ACCEPTED=1 and OPEN=4, and 20:00 stores OPEN=5. On 03-04 B is missing, so CONFIRMED is
    // stored as 0.
    assertThat(HistoryTestContainer.rows(dataSource, "SELECT d.status || '=' || h.issue_count FROM issue_count_history h JOIN issue_count_dimensions d"
      + " ON d.id = h.dimension_id WHERE h.entity_id = 'b1' ORDER BY h.recorded_at, d.status"))
      .containsExactly("CONFIRMED=2", "OPEN=3", "ACCEPTED=1", "OPEN=4", "OPEN=5", "CONFIRMED=0");
  }

  @Test
  void history_carries_each_day_forward_newest_first_unsliced_and_per_slice() {
    recordScenario();

    // Each day takes its last values: 03-01 is 3+2=5, 03-02 ends at 5+2+1=8, 03-03 carries 8, and
    // 03-04 and 03-05 are 5+1=6 once B drops to 0.
    assertThat(history("2025-03-01T00:00:00Z", "2025-03-05T12:00:00Z", null)).containsExactly(
      "2025-03-05[ALL=6]", "2025-03-04[ALL=6]", "2025-03-03[ALL=8]", "2025-03-02[ALL=8]", "2025-03-01[ALL=5]");
    // Rows before the start are the start day's baseline.
    assertThat(history("2025-03-03T06:00:00Z", "2025-03-04T12:00:00Z", null))
      .containsExactly("2025-03-04[ALL=6]", "2025-03-03[ALL=8]");
    String start = "2025-03-02T00:00:00Z";
    String end = "2025-03-04T12:00:00Z";
    // On 03-04 B has gone to 0, so BUG stays at A's 5 and CODE_SMELL keeps only C's 1.
    assertThat(history(start, end, IssueCountDistribution.TYPE)).containsExactly(
      "2025-03-04[BUG=5, CODE_SMELL=1]", "2025-03-03[BUG=5, CODE_SMELL=3]", "2025-03-02[BUG=5, CODE_SMELL=3]");
    // C has no severity: its "0" slice is dropped.
    assertThat(history(start, end, IssueCountDistribution.SEVERITY)).containsExactly(
      "2025-03-04[HIGH=5, LOW=0]", "2025-03-03[HIGH=5, LOW=2]", "2025-03-02[HIGH=5, LOW=2]");
    assertThat(history(start, end, IssueCountDistribution.STATUS)).containsExactly(
      "2025-03-04[OPEN=5, CONFIRMED=0, ACCEPTED=1]", "2025-03-03[OPEN=5, CONFIRMED=2, ACCEPTED=1]",
      "2025-03-02[OPEN=5, CONFIRMED=2, ACCEPTED=1]");
    assertThat(history(start, end, IssueCountDistribution.RULE)).containsExactly(
      "2025-03-04[r1=5, r2=1]", "2025-03-03[r1=5, r2=3]", "2025-03-02[r1=5, r2=3]");
  }

  @Test
  void history_filters_by_each_dimension_and_rejects_malformed_impacts() {
    recordScenario();

    // Each filtered query looks only at 03-02, where b1 ends with A=5, B=2 and C=1. Rule r2 gives
    // B+C=3, LOW gives 2 and BUG_HIGH gives 5.
    assertThat(filtered(List.of("r2"), null, null, null, null, null)).containsExactly("2025-03-02[ALL=3]");
    assertThat(filtered(null, List.of(IssueCountSeverity.LOW), null, null, null, null)).containsExactly("2025-03-02[ALL=2]");
    assertThat(filtered(null, null, List.of(IssueTypeSeverity.BUG_HIGH), null, null, null)).containsExactly("2025-03-02[ALL=5]");
    // Separate filters must all match, so CODE_SMELL with ACCEPTED matches C but not B. Several
    // values in one filter add up, so OPEN and ACCEPTED give 5+1=6.
    assertThat(filtered(null, null, null, List.of(IssueType.CODE_SMELL), List.of(IssueCountStatus.ACCEPTED), null))
      .containsExactly("2025-03-02[ALL=1]");
    assertThat(filtered(null, null, null, null, List.of(IssueCountStatus.OPEN, IssueCountStatus.ACCEPTED), null))
      .containsExactly("2025-03-02[ALL=6]");
    // The two impacts match A and B, giving 5+2=7. An impact that no dimension has yields no
    // points at all, not a zero.
    assertThat(filtered(null, null, null, null, null, List.of("MAINTAINABILITY:LOW", "RELIABILITY:HIGH")))
      .containsExactly("2025-03-02[ALL=7]");
    assertThat(filtered(null, null, null, null, null, List.of("SECURITY:HIGH"))).isEmpty();
    // Impacts must take the form quality:severity. A missing colon and an unknown severity fail
    // with different messages.
    assertThatThrownBy(() -> filtered(null, null, null, null, null, List.of("RELIABILITY")))
      .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("Invalid impact format");
    assertThatThrownBy(() -> filtered(null, null, null, null, null, List.of("RELIABILITY:HUGE")))
      .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("Invalid impact severity");
  }

  @Test
  void slices_keep_unknown_severity_primitives_by_number_and_put_unknown_statuses_last() {
    recordScenario();
    // The hand-made dimension has a severity and a status that A, B and C lack. Its history row
    // uses positional values and must fall inside the queried day for the assertions to hold.
    HistoryTestContainer.runSql(dataSource, """
      INSERT INTO issue_count_dimensions (id, hash, severity, status, issue_type, rule_key, impacts, severity_primitive,
        maintainability_severity, reliability_severity, security_severity)
      VALUES (999, 'legacy', 'HUGE', 'CLOSED', 1, 'r9', '', 9, 0, 0, 0);
      INSERT INTO issue_count_history VALUES ('b1', 'PROJECT_BRANCH', 999, 1740787200000, 4)""");

    String start = "2025-03-01T00:00:00Z";
    String end = "2025-03-01T23:00:00Z";
    // The unknown severity is keyed by its severity_primitive value and comes before HIGH and LOW,
    // while C still has no severity slice. The unknown CLOSED status follows the known statuses.
    assertThat(history(start, end, IssueCountDistribution.SEVERITY)).containsExactly("2025-03-01[9=4, HIGH=3, LOW=2]");
    assertThat(history(start, end, IssueCountDistribution.STATUS)).containsExactly("2025-03-01[OPEN=3, CONFIRMED=2, CLOSED=4]");
  }

  @Test
  void a_dimension_created_by_two_sessions_at_once_is_stored_once() throws Exception {
    var dbClient = context.getBean(HistoryDbClient.class);
    var dimensions = dbClient.issueCountDimensionsRepository();
    // The first session creates A and holds the row uncommitted while a second session on another
    // thread tries to create it as well.
    try (var first = dbClient.openReadWriteSession()) {
      var created = dimensions.getOrCreate(first, List.of(A));
      var second = CompletableFuture.supplyAsync(() -> {
        try (var session = dbClient.openReadWriteSession()) {
          return dimensions.getOrCreate(session, List.of(A));
        }
      });
      // The second insert waits on the first session's uncommitted row.
      while (HistoryTestContainer.rows(dataSource, "SELECT count(*) FROM pg_stat_activity WHERE datname = current_database() AND wait_event_type = 'Lock'")
        .getFirst().equals("0") && !second.isDone()) {
        // Polling goes on until some backend is waiting on a lock or the second call has finished,
        // so the commit lands while the two inserts really contend.
        Thread.sleep(20);
      }
      // The commit releases the lock, and the second call must then return the same result as the
      // first.
      first.commit();

      assertThat(second.get(10, TimeUnit.SECONDS)).isEqualTo(created);
    }
    // Once both sessions are closed, the dimension exists exactly once.
    assertThat(HistoryTestContainer.rows(dataSource, "SELECT count(*) FROM issue_count_dimensions")).containsExactly("1");
  }

  @Test
  void listing_gives_counts_reference_counts_and_hidden_count_sorted_and_paged() {
    recordScenario();
    var service = context.getBean(ProjectIssueCountsService.class);
    var all = List.of(B1, B2, B3, B4);
    var visible = Set.of("b1", "b2", "b4");
    var noFilters = IssueCountHistoryService.buildFilters(null, null, null, null, null, null);
    // At this reference b1 had 5+2+1=8, b2 had 1 and b4 had nothing.
    Instant reference = Instant.parse("2025-03-02T23:00:00Z");

    // In ascending order, b4 has no rows, so it lists as 0 with a null reference; b2 follows at 2
    // and b1 at 5+1=6. b3 is the one hidden branch out of a total of 3.
    assertThat(listing(service.getProjectIssueCounts(all, visible, noFilters, null, reference, 1, 10, List.of("+issueCount"), false)))
      .containsExactly("1 of 3:", "b4=0/null", "b2=2/1", "b1=6/8");
    // With the last argument true, b4 drops out for lack of data, leaving a total of 2, and page 2
    // of size 1 holds b1. A leading space and %2b are both accepted as the ascending sign.
    assertThat(listing(service.getProjectIssueCounts(all, visible, noFilters, null, null, 2, 1, List.of(" issueCount"), true)))
      .containsExactly("1 of 2:", "b1=6/null");
    assertThat(listing(service.getProjectIssueCounts(all, visible, noFilters, null, null, 1, 10, List.of("%2bissueCount"), true)))
      .containsExactly("1 of 2:", "b2=2/null", "b1=6/null");
    // A dimension filter leaves out branches without a matching row; b3 holds only CONFIRMED issues.
    var open = IssueCountHistoryService.buildFilters(null, null, null, null, List.of(IssueCountStatus.OPEN), null);
    // Under OPEN, b3 has no matching row and is no longer counted as hidden, and b4 drops out. b1
    // shows A's 5 both now and at the reference, and beta comes before Alpha in descending name
    // order.
    assertThat(listing(service.getProjectIssueCounts(all, visible, open, null, reference, 1, 10, List.of("-projectName"), false)))
      .containsExactly("0 of 2:", "b2=2/1", "b1=5/5");
    assertThat(listing(service.getProjectIssueCounts(all, visible, open, "ALP", null, 1, 10, List.of(), false)))
      .containsExactly("0 of 1:", "b1=5/null");
    // Cloud status semantics count CONFIRMED issues as open.
    var cloud = new ProjectIssueCountsService(context.getBean(HistoryDbClient.class), true);
    // When CONFIRMED counts as open, b3's seven B issues make it hidden. b1 reads 5 now, with B at
    // 0, and 5+2=7 at the reference.
    assertThat(listing(cloud.getProjectIssueCounts(all, visible, open, null, reference, 1, 10, List.of(), false)))
      .containsExactly("1 of 2:", "b1=5/7", "b2=2/1");
  }

  @Test
  void listing_rejects_bad_sort_arguments_and_duplicate_branch_ids() {
    var service = context.getBean(ProjectIssueCountsService.class);
    var filters = IssueCountHistoryService.buildFilters(null, null, null, null, null, null);

    // "issueCount" lacks a sign, "+" lacks a field and "+size" names an unknown field.
    for (String sort : List.of("issueCount", "+", "+size")) {
      assertThatThrownBy(() -> service.getProjectIssueCounts(List.of(B1), Set.of("b1"), filters, null, null, 1, 10, List.of(sort), false))
        .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("sort");
    }
    // A branch id given twice is rejected, not merged.
    assertThatThrownBy(() -> service.getProjectIssueCounts(List.of(B1, B1), Set.of("b1"), filters, null, null, 1, 10, List.of(), false))
      .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("Duplicate project branch ID: b1");
  }

  @Test
  void density_is_issues_per_thousand_ncloc_per_day_and_null_without_ncloc() {
    recordScenario();
    var measures = context.getBean(MeasuresHistoryRecordingService.class);
    measures.recordMeasures("b1", Instant.parse("2025-03-02T09:00:00Z"), Map.of("ncloc", new MeasuresHistoryRecordingService.Measure("INT", "1000")));
    measures.recordMeasures("b1", Instant.parse("2025-03-04T08:00:00Z"), Map.of("ncloc", new MeasuresHistoryRecordingService.Measure("INT", "2000")));

    // Density uses each day's last counts and ncloc: 8 issues per 1000 gives 8.0 on 03-02 and
    // 03-03, and 6 per 2000 gives 3.0 on 03-04. 03-01 has no ncloc yet, so it is null.
    assertThat(density(null)).containsExactly(
      "2025-03-04[ALL=3.0]", "2025-03-03[ALL=8.0]", "2025-03-02[ALL=8.0]", "2025-03-01[ALL=null]");
    // The slices divide the same way: OPEN 5, CONFIRMED 0 and ACCEPTED 1 over 2000 ncloc give 2.5,
    // 0.0 and 0.5.
    assertThat(density(IssueCountDistribution.STATUS).getFirst()).isEqualTo("2025-03-04[OPEN=2.5, CONFIRMED=0.0, ACCEPTED=0.5]");

    // An analysis later on the end day, after the end instant, gives that day's counts and ncloc alike.
    recordCounts("b1", "2025-03-04T15:00:00Z", Map.of(A, 9, C, 1));
    measures.recordMeasures("b1", Instant.parse("2025-03-04T15:00:00Z"), Map.of("ncloc", new MeasuresHistoryRecordingService.Measure("INT", "4000")));
    // After the 15:00 analysis, 03-04 ends with 9+1=10 issues over 4000 ncloc, which is 2.5, even
    // though the window closes at 12:00.
    assertThat(density(null).getFirst()).isEqualTo("2025-03-04[ALL=2.5]");
  }

  /**
   * b1 goes through four analyses: two on 03-02 and one on 03-04 that drops B. b2 gains an A issue
   * on 03-03, and b3 holds only B, which is CONFIRMED.
   */
  private void recordScenario() {
    recordCounts("b1", "2025-03-01T10:00:00Z", Map.of(A, 3, B, 2));
    recordCounts("b1", "2025-03-02T09:00:00Z", Map.of(A, 4, B, 2, C, 1));
    recordCounts("b1", "2025-03-02T20:00:00Z", Map.of(A, 5, B, 2, C, 1));
    recordCounts("b1", "2025-03-04T08:00:00Z", Map.of(A, 5, C, 1));
    recordCounts("b2", "2025-03-01T12:00:00Z", Map.of(A, 1));
    recordCounts("b2", "2025-03-03T12:00:00Z", Map.of(A, 2));
    recordCounts("b3", "2025-03-01T12:00:00Z", Map.of(B, 7));
  }

  private static void recordCounts(String branch, String at, Map<IssueCountDimensionKey, Integer> counts) {
    context.getBean(IssueCountHistoryRecordingService.class).recordIssueCounts(branch, Instant.parse(at), counts);
  }

  private static IssueCountDimensionKey key(String rule, int type, String severity, String status, String quality) {
    // The impacts map pairs the given quality with the same string that is passed as the severity.
    return new IssueCountDimensionKey(null, null, severity, status, null, type, rule, Map.of(quality, severity));
  }

  private static List<String> history(String start, String end, IssueCountDistribution sliceBy) {
    return counts(start, end, sliceBy, null, null, null, null, null, null);
  }

  private static List<String> filtered(List<String> rules, List<IssueCountSeverity> severities, List<IssueTypeSeverity> typeSeverities,
    List<IssueType> types, List<IssueCountStatus> statuses, List<String> impacts) {
    return counts("2025-03-02T00:00:00Z", "2025-03-02T23:00:00Z", null, rules, severities, typeSeverities, types, statuses, impacts);
  }

  private static List<String> counts(String start, String end, IssueCountDistribution sliceBy, List<String> rules,
    List<IssueCountSeverity> severities, List<IssueTypeSeverity> typeSeverities, List<IssueType> types,
    List<IssueCountStatus> statuses, List<String> impacts) {
    // Every query is on b1, and each date is cut to its first ten characters, the yyyy-MM-dd part.
    return history.queryIssueCountHistory("b1", EntityType.PROJECT_BRANCH, Instant.parse(start), Instant.parse(end),
        rules, severities, typeSeverities, types, statuses, impacts, sliceBy)
      .issueCountHistory().stream()
      .map(p -> p.date().toString().substring(0, 10) + p.distribution().stream().map(d -> d.key() + "=" + d.value()).toList())
      .toList();
  }

  private static List<String> density(IssueCountDistribution sliceBy) {
    return history.queryIssueDensityHistory("b1", EntityType.PROJECT_BRANCH, Instant.parse("2025-03-01T00:00:00Z"),
        Instant.parse("2025-03-04T12:00:00Z"), null, null, null, null, null, null, sliceBy)
      .issueDensityHistory().stream()
      .map(p -> p.date().toString().substring(0, 10) + p.distribution().stream().map(d -> d.key() + "=" + d.value()).toList())
      .toList();
  }

  private static List<String> listing(ProjectIssueCountsResponse response) {
    var lines = new ArrayList<String>();
    // The first line reads hidden count "of" total, and each branch follows as
    // branch=current/reference, for example b2=2/1.
    lines.add(response.hiddenProjectCount() + " of " + response.page().total() + ":");
    response.projectIssueCounts().forEach(c -> lines.add(c.branchId() + "=" + c.issueCount() + "/" + c.referenceIssueCount()));
    return lines;
  }
}
