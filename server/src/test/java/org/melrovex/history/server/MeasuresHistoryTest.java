/*
 * Exercises measure recording, per-day measure history and the paged project measures listing
 * against the container's database. All tests share one context, and both measure tables are
 * truncated before each test, so every test sees only what it records. Checks either read rows
 * through the repositories or call the query services, then flatten the results to strings so
 * whole sequences can be compared in order.
 */
package org.melrovex.history.server;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.MeasureKeyMapping;
import org.melrovex.history.model.ProjectBranch;
import org.melrovex.history.model.ProjectMeasuresResponse;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.service.MeasuresHistoryRecordingService;
import org.melrovex.history.server.service.MeasuresHistoryRecordingService.Measure;
import org.melrovex.history.server.service.MeasuresHistoryService;
import org.melrovex.history.server.service.ProjectMeasuresService;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class MeasuresHistoryTest {

  /**
   * No value is recorded on the day between DAY1 and DAY3, so history can show a value being
   * carried over an empty day.
   */
  private static final Instant DAY1 = Instant.parse("2026-03-01T10:00:00Z");
  private static final Instant DAY3 = Instant.parse("2026-03-03T09:00:00Z");
  private static final Instant DAY4 = Instant.parse("2026-03-04T09:00:00Z");

  private static AnnotationConfigApplicationContext context;
  private static MeasuresHistoryRecordingService recording;

  @BeforeAll
  static void start() {
    context = HistoryTestContainer.start();
    recording = context.getBean(MeasuresHistoryRecordingService.class);
  }

  @AfterAll
  static void stop() {
    context.close();
  }

  @BeforeEach
  void clean() {
    HistoryTestContainer.clean(HistoryTestContainer.dataSource(), "measure_history", "measure_key_mappings");
  }

  @Test
  void record_writes_tracked_values_that_changed_only() {
    recording.recordMeasures("b1", DAY1, Map.of("ncloc", new Measure("INT", "100"), "coverage", new Measure("PERCENT", "50.0"),
      "custom_metric", new Measure("INT", "7")));
    recording.recordMeasures("b1", DAY3, Map.of("coverage", new Measure("PERCENT", "60.0")));
    // Both values equal what is already stored, so this call writes nothing.
    recording.recordMeasures("b1", DAY4, Map.of("ncloc", new Measure("INT", "100"), "coverage", new Measure("PERCENT", "60.0")));
    // A value that is gone is a change; gone again, it is not.
    recording.recordMeasures("b1", DAY4.plusSeconds(60), Map.of("coverage", new Measure("PERCENT", null)));
    recording.recordMeasures("b1", DAY4.plusSeconds(120), Map.of("coverage", new Measure("PERCENT", null)));

    var dbClient = context.getBean(HistoryDbClient.class);
    try (var session = dbClient.openReadWriteSession()) {
      var rows = dbClient.measureHistoryRepository().findMeasureHistoryByMetricNames(session, "b1", EntityType.PROJECT_BRANCH,
        List.of("ncloc", "coverage", "custom_metric"), Instant.EPOCH, DAY4.plusSeconds(120));
      // Expected: three values from DAY1 and DAY3, none from DAY4, and one null from the first
      // report that coverage is gone. custom_metric is neither stored nor mapped.
      assertThat(rows).extracting(r -> r.metricName() + "@" + r.recordedAt() + "=" + r.textValue())
        .containsExactly("coverage@" + DAY1 + "=50.0", "ncloc@" + DAY1 + "=100", "coverage@" + DAY3 + "=60.0",
          "coverage@" + DAY4.plusSeconds(60) + "=null");
      assertThat(dbClient.measureKeyMappingRepository().findByMetricName(session, "custom_metric")).isEmpty();
      assertThat(dbClient.measureKeyMappingRepository().findByMetricName(session, "coverage")).get()
        .extracting(MeasureKeyMapping::metricType).isEqualTo("PERCENT");
    }
  }

  @Test
  void history_gives_each_utc_day_the_value_it_ended_with() {
    recording.recordMeasures("b1", DAY1, Map.of("ncloc", new Measure("INT", "100")));
    recording.recordMeasures("b1", DAY3, Map.of("ncloc", new Measure("INT", "150"), "coverage", new Measure("PERCENT", "80.0")));
    recording.recordMeasures("b2", DAY1, Map.of("ncloc", new Measure("INT", "5"), "coverage", new Measure("PERCENT", "1.0")));
    recording.recordMeasures("b2", Instant.parse("2026-03-02T23:59:59Z"), Map.of("ncloc", new Measure("INT", "7")));
    var service = context.getBean(MeasuresHistoryService.class);

    // Days run oldest first from the UTC midnight of the start. 02-28 has nothing yet, 03-02
    // repeats the ncloc of 03-01, and 03-04 is included because the end falls exactly on its
    // midnight.
    assertThat(history(service, "b1", "2026-02-28T12:00:00Z", "2026-03-04T00:00:00Z")).containsExactly(
      "2026-02-28T00:00:00Z[]",
      "2026-03-01T00:00:00Z[ncloc=100]",
      "2026-03-02T00:00:00Z[ncloc=100]",
      "2026-03-03T00:00:00Z[ncloc=150, coverage=80.0]",
      "2026-03-04T00:00:00Z[ncloc=150, coverage=80.0]");
    // The value recorded before the start is carried in; one recorded late on a day counts for that day.
    assertThat(history(service, "b2", "2026-03-02T08:00:00Z", "2026-03-03T08:00:00Z")).containsExactly(
      "2026-03-02T00:00:00Z[ncloc=7, coverage=1.0]",
      "2026-03-03T00:00:00Z[ncloc=7, coverage=1.0]");
  }

  private static List<String> history(MeasuresHistoryService service, String branch, String start, String end) {
    return service.queryMeasuresHistory(branch, EntityType.PROJECT_BRANCH, List.of("ncloc", "coverage"), Instant.parse(start),
        Instant.parse(end)).measuresHistory().stream()
      .map(item -> item.date() + item.measures().stream().map(m -> m.metric() + "=" + m.value()).toList().toString())
      .toList();
  }

  @Test
  void listing_pages_filters_and_sorts_with_reference_values() {
    recordCoverage("b1", DAY1, "50.0");
    recordCoverage("b1", DAY3, "80.0");
    recordCoverage("b2", DAY1, "70.0");
    recordCoverage("b3", DAY3, "9.5");
    recordCoverage("b5", DAY1, "60.0");
    // b5 has a value but is not in the visible set, so it is counted as hidden and not listed.
    var branches = List.of(branch("b1", "Alpha"), branch("b2", "Beta"), branch("b3", "Gamma"), branch("b4", "Delta"),
      branch("b5", "Hidden"));
    var visible = Set.of("b1", "b2", "b3", "b4");
    var service = context.getBean(ProjectMeasuresService.class);

    // The reference date is inclusive: a value recorded exactly then is the reference.
    var page1 = service.queryProjectMeasures(branches, visible, "coverage", "PERCENT", null, null, 1, 2, DAY1, List.of("-value"), false);
    var page2 = service.queryProjectMeasures(branches, visible, "coverage", "PERCENT", null, null, 2, 2, DAY1, List.of("-value"), false);
    assertThat(page1.hiddenProjectCount()).isEqualTo(1);
    assertThat(page1.page().total()).isEqualTo(4);
    assertThat(rows(page1)).containsExactly("b1 80.0/50.0", "b2 70.0/70.0");
    // In descending order, b4 has no value and comes last. b3 was first recorded at DAY3, after
    // the reference date, so its reference is null.
    assertThat(rows(page2)).containsExactly("b3 9.5/null", "b4 null/null");

    // The leading space is accepted in place of '+' and sorts ascending by name. With the last
    // argument true, b4, which has no value, drops out, while b5 is still counted as hidden even
    // though "Hidden" contains no A.
    var byName = service.queryProjectMeasures(branches, visible, "coverage", "PERCENT", null, "A", 1, 10, null, List.of(" projectName"), true);
    assertThat(rows(byName)).containsExactly("b1 80.0/null", "b2 70.0/null", "b3 9.5/null");
    assertThat(byName.hiddenProjectCount()).isEqualTo(1);

    // Only b2's 70.0 matches the value filter, so the total is 1 and b5's 60.0 is not counted as
    // hidden. A page size of 0 returns no rows but still gives the total.
    var byValue = service.queryProjectMeasures(branches, visible, "coverage", "PERCENT", "70.0", null, 1, 0, null, List.of(), false);
    assertThat(byValue.hiddenProjectCount()).isZero();
    assertThat(byValue.page().total()).isEqualTo(1);
    assertThat(byValue.projectMeasures()).isEmpty();
  }

  /**
   * Values compare by metric type, not as text. FLOAT puts 100 after 10.5, MILLISEC accepts a
   * value beyond int range, BOOL puts false first and LEVEL orders ERROR, WARN, OK. DATA keeps b1
   * b2 b3 even though its values are c, b, a.
   */
  @ParameterizedTest
  @CsvSource({
    "INT, 10 9 -1, b3 b2 b1",
    "FLOAT, 10.5 9.25 100, b2 b1 b3",
    "MILLISEC, 3000000000 20 -5, b3 b2 b1",
    "BOOL, true false true, b2 b1 b3",
    "LEVEL, OK ERROR WARN, b2 b3 b1",
    "RATING, 2.0 1.0 3.0, b2 b1 b3",
    "DATA, c b a, b1 b2 b3"})
  void listing_sorts_by_value_as_its_metric_type(String metricType, String values, String expectedOrder) {
    String[] branchValues = values.split(" ");
    for (int i = 0; i < branchValues.length; i++) {
      // b1 gets the first value, b2 the second and b3 the third, all on the same metric and day.
      recording.recordMeasures("b" + (i + 1), DAY1, Map.of("lines", new Measure(metricType, branchValues[i])));
    }
    var branches = List.of(branch("b1", "x"), branch("b2", "x"), branch("b3", "x"));

    var response = context.getBean(ProjectMeasuresService.class).queryProjectMeasures(branches, Set.of("b1", "b2", "b3"), "lines",
      metricType, null, null, 1, 10, null, List.of("+value"), false);

    assertThat(response.projectMeasures()).extracting(ProjectMeasuresResponse.ProjectMeasure::branchId)
      .containsExactly(expectedOrder.split(" "));
  }

  @Test
  void listing_rejects_bad_sort_argument() {
    var service = context.getBean(ProjectMeasuresService.class);
    // "value" has no direction sign, "+size" names an unknown field and "-" names no field.
    for (String sort : List.of("value", "+size", "-")) {
      assertThatThrownBy(() -> service.queryProjectMeasures(List.of(), Set.of(), "lines", "INT", null, null, 1, 10, null,
        List.of(sort), false)).isInstanceOf(IllegalArgumentException.class).hasMessageStartingWith("Invalid sort");
    }
  }

  private static void recordCoverage(String branchId, Instant date, String value) {
    recording.recordMeasures(branchId, date, Map.of("coverage", new Measure("PERCENT", value)));
  }

  private static ProjectBranch branch(String id, String projectName) {
    return new ProjectBranch(id, "key-" + id, projectName, "main");
  }

  private static List<String> rows(ProjectMeasuresResponse response) {
    // "b1 80.0/50.0" means a current value of 80.0 and a value of 50.0 at the reference date.
    return response.projectMeasures().stream()
      .map(p -> p.branchId() + " " + p.measure().value() + "/" + p.measure().referenceValue())
      .toList();
  }
}
