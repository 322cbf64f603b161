/*
 * Checks the purge and delete operations of HistoryPurgeService across five history tables. Before
 * each test the tables are truncated and refilled through the repositories. Each table gets a row
 * for b1 and for b2 at a day before, exactly at and a day after the threshold, so it starts with
 * six rows. Assertions then read the surviving rows with raw SQL.
 */
package org.melrovex.history.server.service;

import java.time.Instant;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.IssueCountHistoryRow;
import org.melrovex.history.model.IssueTtrHistory;
import org.melrovex.history.model.MeasureHistoryRow;
import org.melrovex.history.model.PrResolutionHistory;
import org.melrovex.history.model.PullRequestAnalysisHistory;
import org.melrovex.history.server.HistoryTestContainer;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.repository.PrResolutionHistoryRepository;
import org.melrovex.history.server.db.repository.PullRequestAnalysisHistoryRepository;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;

class HistoryPurgeServiceTest {

  private static final Instant THRESHOLD = Instant.parse("2025-03-10T00:00:00Z");
  /**
   * 86 400 seconds is one day, so BEFORE and AFTER lie one day on either side of THRESHOLD.
   */
  private static final Instant BEFORE = THRESHOLD.minusSeconds(86_400);
  private static final Instant AFTER = THRESHOLD.plusSeconds(86_400);
  private static final List<String> TABLES = List.of("issue_count_history", "measure_history", "issue_ttr_history",
    "pr_resolution_history", "pr_analysis_history");

  private static final DataSource DATA_SOURCE = HistoryTestContainer.dataSource();
  private static AnnotationConfigApplicationContext context;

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
    HistoryTestContainer.clean(DATA_SOURCE, TABLES.toArray(String[]::new));
    for (String branch : List.of("b1", "b2")) {
      for (Instant at : List.of(BEFORE, THRESHOLD, AFTER)) {
        record(branch, at);
      }
    }
  }

  @Test
  void purge_deletes_history_on_or_before_the_threshold_and_pull_request_analyses_before_it() {
    context.getBean(HistoryPurgeService.class).purgeHistoryOnOrBefore(THRESHOLD);

    for (String table : TABLES) {
      // Only analyses keep the row that sits exactly on the threshold. With two branches, a table
      // keeps twice as many rows as kept instants: four for analyses and two for the other tables.
      var kept = table.equals("pr_analysis_history") ? List.of(THRESHOLD, AFTER) : List.of(AFTER);
      // recorded_at is compared as text with epoch milliseconds, the form the rows hold.
      assertThat(recordedAt(table)).as(table).containsOnly(kept.stream().map(at -> String.valueOf(at.toEpochMilli())).toArray(String[]::new))
        .hasSize(2 * kept.size());
    }
  }

  @Test
  void deleting_a_branch_history_leaves_the_other_branch_and_pull_request_history() {
    context.getBean(HistoryPurgeService.class).deleteHistoryForEntity("b1", EntityType.PROJECT_BRANCH);

    for (String table : List.of("issue_count_history", "measure_history", "issue_ttr_history")) {
      assertThat(HistoryTestContainer.rows(DATA_SOURCE, "SELECT DISTINCT entity_id FROM " + table)).as(table).containsExactly("b2");
    }
    // The resolution rows belong to pr-b1 and pr-b2, not to b1, so all six survive the branch
    // delete.
    assertThat(HistoryTestContainer.rows(DATA_SOURCE, "SELECT count(*) FROM pr_resolution_history")).containsExactly("6");
  }

  @Test
  void deleting_an_organization_pull_request_analyses_leaves_the_others() {
    context.getBean(HistoryPurgeService.class).deletePullRequestAnalysesForOrganization("org-b1");

    assertThat(HistoryTestContainer.rows(DATA_SOURCE, "SELECT DISTINCT organization_uuid FROM pr_analysis_history")).containsExactly("org-b2");
  }

  private static void record(String branch, Instant at) {
    var dbClient = context.getBean(HistoryDbClient.class);
    try (var session = dbClient.openReadWriteSession()) {
      dbClient.issueCountHistoryRepository().upsert(session, new IssueCountHistoryRow(branch, EntityType.PROJECT_BRANCH, 1, at, 3));
      dbClient.measureHistoryRepository().upsert(session, new MeasureHistoryRow(1, branch, EntityType.PROJECT_BRANCH, at, "10"));
      dbClient.issueTtrHistoryRepository().upsert(session, new IssueTtrHistory(branch, EntityType.PROJECT_BRANCH, 1, at, 60L, 1, 0L, 0));
      // The resolution entity ids and analysis organizations are prefixed with pr- and org-, so
      // deletes that target b1 itself do not match them.
      context.getBean(PrResolutionHistoryRepository.class).upsert(session, new PrResolutionHistory("pr-" + branch, EntityType.PROJECT_BRANCH, 1, at, 2));
      context.getBean(PullRequestAnalysisHistoryRepository.class).insertIfAbsent(session,
        new PullRequestAnalysisHistory("a-" + at.toEpochMilli(), "org-" + branch, "p", "1", "pr-" + branch, at));
      // The commit lets the raw SQL assertions, which use their own connections, see these rows.
      session.commit();
    }
  }

  private static List<String> recordedAt(String table) {
    return HistoryTestContainer.rows(DATA_SOURCE, "SELECT recorded_at FROM " + table);
  }
}
