/*
 * Integration tests for pull-request history. Recorded analyses feed a per-organization count of
 * distinct pull requests per day. Fixed pull-request issues feed pr_resolution_history rows per
 * pull request, day and dimension, which the resolution service sums into totals and daily slices.
 * Tests share one context and data source, and clean() empties the three tables first. Results
 * list days newest first, and every day of the range appears, empty or not.
 */
package org.melrovex.history.server.service;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.melrovex.history.HistoryDateRangeException;
import org.melrovex.history.model.BranchType;
import org.melrovex.history.model.FixedIssueForHistory;
import org.melrovex.history.model.PrResolutionHistoryQuery;
import org.melrovex.history.model.PrResolutionHistoryResponse;
import org.melrovex.history.model.PrResolutionHistoryResponse.Day;
import org.melrovex.history.model.PrResolutionHistoryResponse.Slice;
import org.melrovex.history.model.PullRequestAnalysisHistory;
import org.melrovex.history.model.PullRequestAnalysisHistoryQuery;
import org.melrovex.history.model.PullRequestAnalysisHistoryResponse.Point;
import org.melrovex.history.model.PullRequestAnalysisHistoryResponse.Summary;
import org.melrovex.history.server.HistoryTestContainer;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.repository.PullRequestAnalysisHistoryRepository;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class PullRequestHistoryTest {

  /**
   * Three consecutive UTC midnights; recorded_at values are compared against their epoch millis.
   */
  private static final Instant D1 = Instant.parse("2025-03-01T00:00:00Z");
  private static final Instant D2 = Instant.parse("2025-03-02T00:00:00Z");
  private static final Instant D3 = Instant.parse("2025-03-03T00:00:00Z");
  private static final long HOUR = 3_600_000L;

  private static final DataSource DATA_SOURCE = HistoryTestContainer.dataSource();
  private static AnnotationConfigApplicationContext context;
  /**
   * Makes issue ids distinct across all tests.
   */
  private static int issueCount;

  @BeforeAll
  static void start() {
    context = HistoryTestContainer.start();
  }

  @AfterAll
  static void stop() {
    context.close();
  }

  @BeforeEach
  void clean() {
    // Context and database outlive each test, so the tables are emptied first.
    HistoryTestContainer.clean(DATA_SOURCE, "pr_analysis_history", "pr_resolution_history", "issue_count_dimensions");
  }

  @Test
  void recording_an_analysis_twice_stores_it_once() {
    var observation = new PullRequestAnalysisHistory("a1", "org1", "p1", "12", "pr1", D1);
    var recorder = context.getBean(PullRequestAnalysisHistoryRecordingService.class);

    recorder.recordAnalysis(observation);
    // Recording the same analysis id a second time leaves one row.
    recorder.recordAnalysis(observation);

    // Columns come back joined by '|'.
    assertThat(HistoryTestContainer.rows(DATA_SOURCE, "SELECT analysis_id, organization_uuid, project_uuid, pull_request_key, pull_request_uuid, recorded_at FROM pr_analysis_history"))
      .containsExactly("a1|org1|p1|12|pr1|" + D1.toEpochMilli());
  }

  @Test
  void analysis_history_counts_distinct_pull_requests_per_day_and_over_the_range() {
    // In org1, pr1 is analysed twice on the first day and once on the third, and pr2 once on the
    // first; the org2 analysis must not count.
    analyse("a1", "org1", "pr1", D1.plusMillis(10 * HOUR));
    analyse("a2", "org1", "pr1", D1.plusMillis(15 * HOUR));
    analyse("a3", "org1", "pr2", D1.plusMillis(11 * HOUR));
    analyse("a4", "org1", "pr1", D3.plusMillis(9 * HOUR));
    analyse("a5", "org2", "pr3", D2);

    var response = context.getBean(PullRequestAnalysisHistoryService.class)
      .query(new PullRequestAnalysisHistoryQuery("org1", D1.minusMillis(24 * HOUR), D3.plusMillis(23 * HOUR)));

    // Two distinct pull requests over the range, though pr1 has three analyses.
    assertThat(response.summary()).isEqualTo(new Summary(2));
    // One point per day from the day before D1 to D3, newest first. pr1's two analyses on D1 count
    // once, and D2 and the first day count 0.
    assertThat(response.history()).containsExactly(
      new Point(D3, 1), new Point(D2, 0), new Point(D1, 2), new Point(D1.minusMillis(24 * HOUR), 0));
  }

  @Test
  void analysis_history_range_rules() {
    // The service clock is fixed at noon, so both "today" and the clamping use this instant.
    var now = Instant.parse("2025-03-05T12:00:00Z");
    var service = new PullRequestAnalysisHistoryService(context.getBean(HistoryDbClient.class),
      context.getBean(PullRequestAnalysisHistoryRepository.class), Clock.fixed(now, ZoneOffset.UTC));
    var today = Instant.parse("2025-03-05T00:00:00Z");
    analyse("a1", "org1", "pr1", now.minusMillis(HOUR));
    // One hour after now, so a clamped end leaves it out.
    analyse("a2", "org1", "pr2", now.plusMillis(HOUR));

    // An end before the start is rejected.
    assertThatThrownBy(() -> service.query(new PullRequestAnalysisHistoryQuery("org1", D2, D1)))
      .isInstanceOf(HistoryDateRangeException.class);
    // A future end is clamped to now: the later analysis is out of range, and today is the last day.
    var clampedEnd = service.query(new PullRequestAnalysisHistoryQuery("org1", today, now.plusMillis(96 * HOUR)));
    assertThat(clampedEnd.summary()).isEqualTo(new Summary(1));
    assertThat(clampedEnd.history()).containsExactly(new Point(today, 1));
    // A start a day past now with no end still gives a single point, for today.
    assertThat(service.query(new PullRequestAnalysisHistoryQuery("org1", now.plusMillis(24 * HOUR), null)).history())
      .extracting(Point::date).containsExactly(today);
    // 2024 is a leap year: Jan 1 to Dec 31 is 366 calendar days, the most allowed.
    var start = Instant.parse("2024-01-01T00:00:00Z");
    assertThat(service.query(new PullRequestAnalysisHistoryQuery("org1", start, Instant.parse("2024-12-31T23:59:59Z"))).history())
      .hasSize(366);
    // Ending at the next midnight adds a 367th day, past the limit.
    assertThatThrownBy(() -> service.query(new PullRequestAnalysisHistoryQuery("org1", start, Instant.parse("2025-01-01T00:00:00Z"))))
      .isInstanceOf(HistoryDateRangeException.class);
  }

  @Test
  void recording_pull_request_fixes_counts_them_per_pull_request_day_and_dimension() {
    recordFixtures();
    // A third pr1 fix on the first day, at 23h, joins the same row.
    fix(List.of(fixed("pr1", "BUG", "HIGH", "RELIABILITY", D1.plusMillis(23 * HOUR))));

    // Rows sit at day midnights: pr1's fixes at 10h, 22h and 23h make 3 on the first day.
    // entity_type is PROJECT_BRANCH for pull requests too, and pr3 is recorded though it belongs
    // to org2.
    assertThat(HistoryTestContainer.rows(DATA_SOURCE, "SELECT entity_id, entity_type, recorded_at, issues_resolved FROM pr_resolution_history ORDER BY 1, 3, 4"))
      .containsExactly(
        "pr1|PROJECT_BRANCH|" + D1.toEpochMilli() + "|3",
        "pr1|PROJECT_BRANCH|" + D3.toEpochMilli() + "|1",
        "pr2|PROJECT_BRANCH|" + D1.toEpochMilli() + "|1",
        "pr3|PROJECT_BRANCH|" + D1.toEpochMilli() + "|5");
  }

  @Test
  void resolution_history_gives_totals_and_every_day_of_the_organization() {
    recordFixtures();

    var response = resolution(null, null, null, null);

    // Only org1 counts: pr1's three fixes and pr2's one make 4 issues over 2 pull requests, and
    // pr3's five are left out.
    assertThat(response.totals()).containsExactly(new Slice("ALL", 4, 2));
    // D2 has no fixes but still appears, with an empty slice list.
    assertThat(response.history()).containsExactly(
      new Day(D3, List.of(new Slice("ALL", 1, 1))),
      new Day(D2, List.of()),
      new Day(D1, List.of(new Slice("ALL", 3, 2))));
  }

  @Test
  void resolution_history_slices_and_filters() {
    recordFixtures();

    // One type slice has 2 issues in 2 pull requests (the smells of pr1 and pr2), the other has 2
    // issues in pr1 alone.
    assertThat(resolution("TYPE", null, null, null).totals())
      .containsExactly(new Slice("1", 2, 2), new Slice("2", 2, 1));
    // Only pr1's two HIGH bugs match.
    assertThat(resolution(null, List.of("HIGH"), null, null).totals()).containsExactly(new Slice("ALL", 2, 1));
    assertThat(resolution(null, null, List.of("CODE_SMELL"), null).totals()).containsExactly(new Slice("ALL", 2, 2));
    // An empty type list matches nothing, unlike null, which applies no filter.
    assertThat(resolution(null, null, List.of(), null).totals()).isEmpty();
    // Impacts of different qualities widen the match; an impact no issue has matches nothing.
    assertThat(resolution(null, null, null, List.of("RELIABILITY:HIGH", "MAINTAINABILITY:LOW")).totals())
      .containsExactly(new Slice("ALL", 4, 2));
    assertThat(resolution(null, null, null, List.of("SECURITY:HIGH")).totals()).isEmpty();

    // A fix without a previous status has no STATUS slice.
    fix(List.of(new FixedIssueForHistory("i" + issueCount++, "p1", "pr2", BranchType.PULL_REQUEST, "BUG", "LOW", null, Map.of(),
      D2.toEpochMilli(), D2.toEpochMilli(), D2.toEpochMilli())));
    // The extra fix is left out of the STATUS slice, so OPEN still counts the 4 fixtures over 2
    // pull requests.
    assertThat(resolution("STATUS", null, null, null).totals()).containsExactly(new Slice("OPEN", 4, 2));
  }

  /**
   * pr1 and pr2 are analysed in org1, pr3 in org2. The start day's rows count though the start is at noon.
   */
  private static void recordFixtures() {
    analyse("a1", "org1", "pr1", D1);
    analyse("a2", "org1", "pr2", D1);
    analyse("a3", "org2", "pr3", D1);
    var issues = new ArrayList<FixedIssueForHistory>();
    issues.add(fixed("pr1", "BUG", "HIGH", "RELIABILITY", D1.plusMillis(10 * HOUR)));
    issues.add(fixed("pr1", "BUG", "HIGH", "RELIABILITY", D1.plusMillis(22 * HOUR)));
    issues.add(fixed("pr2", "CODE_SMELL", "LOW", "MAINTAINABILITY", D1.plusMillis(HOUR)));
    issues.add(fixed("pr1", "CODE_SMELL", "LOW", "MAINTAINABILITY", D3.plusMillis(HOUR)));
    // Five pr3 fixes at D1 midnight in org2; they reach the rows but not org1's results.
    for (int i = 0; i < 5; i++) {
      issues.add(fixed("pr3", "BUG", "HIGH", "RELIABILITY", D1));
    }
    fix(issues);
  }

  private static PrResolutionHistoryResponse resolution(String sliceBy, List<String> severities,
    List<String> issueTypes, List<String> impacts) {
    // Runs from noon D1 to noon D3, so D3's fix at 1h is inside and the start day counts whole.
    return context.getBean(PullRequestIssueResolutionHistoryService.class).queryResolutionHistory(
      new PrResolutionHistoryQuery("org1", D1.plusMillis(12 * HOUR), D3.plusMillis(12 * HOUR), sliceBy, severities, issueTypes, impacts));
  }

  private static void analyse(String analysisId, String organization, String pullRequest, Instant at) {
    // Project p1 and key 1 are the same for every analysis; only the analysis id, organization,
    // pull request and time vary.
    context.getBean(PullRequestAnalysisHistoryRecordingService.class)
      .recordAnalysis(new PullRequestAnalysisHistory(analysisId, organization, "p1", "1", pullRequest, at));
  }

  // Pull-request issues only: the branch writer then gets an empty list.
  private static void fix(List<FixedIssueForHistory> issues) {
    context.getBean(IssueResolutionHistoryRecordingService.class).recordFixedIssues(issues);
  }

  private static FixedIssueForHistory fixed(String pullRequest, String type, String severity, String quality, Instant closedAt) {
    // Previous status OPEN and a single impact of the given quality at the issue's severity;
    // detected and opened an hour before close.
    long close = closedAt.toEpochMilli();
    return new FixedIssueForHistory("i" + issueCount++, "p1", pullRequest, BranchType.PULL_REQUEST, type, severity, "OPEN",
      Map.of(quality, severity), close - HOUR, close - HOUR, close);
  }
}
