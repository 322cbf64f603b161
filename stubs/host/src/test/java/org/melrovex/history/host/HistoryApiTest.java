package org.melrovex.history.host;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melrovex.history.model.BranchType;
import org.melrovex.history.model.FixedIssueForHistory;
import org.melrovex.history.model.IssueCountDimensionKey;
import org.melrovex.history.server.service.IssueCountHistoryRecordingService;
import org.melrovex.history.server.service.IssueTtrHistoryRecordingService;
import org.melrovex.history.server.service.MeasuresHistoryRecordingService;
import org.melrovex.history.server.service.MeasuresHistoryRecordingService.Measure;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.FrameworkServlet;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The History API over HTTP, from the start as the README runs it, on a directory of three projects
 * where the caller may see shop and cart only.
 */
class HistoryApiTest {

  private static final String DIRECTORY = """
    {"projects": [
      {"key": "shop", "name": "Shop", "visible": true, "branches": [{"uuid": "shop-main", "name": "main", "main": true}]},
      {"key": "cart", "name": "Cart", "visible": true, "branches": [{"uuid": "cart-main", "name": "main", "main": true}]},
      {"key": "billing", "name": "Billing", "visible": false, "branches": [{"uuid": "billing-main", "name": "main", "main": true}]}],
     "collections": [{"key": "store", "type": "APPLICATION", "projects": ["shop", "billing"]}]}""";
  private static final IssueCountDimensionKey BUG_HIGH = new IssueCountDimensionKey(null, null, "HIGH", "OPEN", null, 2, "r1", Map.of());
  private static final IssueCountDimensionKey SMELL_LOW = new IssueCountDimensionKey(null, null, "LOW", "OPEN", null, 1, "r2", Map.of());
  private static final String ORIGIN = "http://client.example";
  private static final String RANGE = "&startDate=2025-03-01T00:00:00Z&endDate=2025-03-03T12:00:00Z";

  private static final long MINUTE = 60_000L;

  private static final HttpClient HTTP = HttpClient.newHttpClient();
  private static final ObjectMapper JSON = new ObjectMapper();
  private static Tomcat tomcat;

  @BeforeAll
  static void start(@TempDir Path dir) throws Exception {
    DataSource dataSource = HistoryHost.dataSource();
    Path directoryFile = Files.writeString(dir.resolve("directory.json"), DIRECTORY);
    tomcat = HistoryHost.start(dataSource, directoryFile, 0);
    try (Connection connection = dataSource.getConnection()) {
      connection.createStatement().execute("TRUNCATE issue_count_history, issue_count_dimensions, measure_history, measure_key_mappings, issue_ttr_history");
    }
    WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(
      ((org.apache.catalina.Context) tomcat.getHost().findChild("")).getServletContext(), FrameworkServlet.SERVLET_CONTEXT_PREFIX + "dispatcher");
    var counts = context.getBean(IssueCountHistoryRecordingService.class);
    counts.recordIssueCounts("shop-main", Instant.parse("2025-03-01T10:00:00Z"), Map.of(BUG_HIGH, 3, SMELL_LOW, 1));
    counts.recordIssueCounts("shop-main", Instant.parse("2025-03-03T10:00:00Z"), Map.of(BUG_HIGH, 5, SMELL_LOW, 1));
    counts.recordIssueCounts("billing-main", Instant.parse("2025-03-01T10:00:00Z"), Map.of(BUG_HIGH, 7));
    var measures = context.getBean(MeasuresHistoryRecordingService.class);
    measures.recordMeasures("shop-main", Instant.parse("2025-03-01T10:00:00Z"), Map.of("ncloc", new Measure("INT", "2000")));
    measures.recordMeasures("billing-main", Instant.parse("2025-03-01T10:00:00Z"), Map.of("ncloc", new Measure("INT", "500")));
    long closed = Instant.parse("2025-03-02T12:00:00Z").toEpochMilli();
    context.getBean(IssueTtrHistoryRecordingService.class).recordFixedIssues(List.of(
      fixed("i1", "shop-main", closed - 120 * MINUTE, closed), fixed("i2", "shop-main", closed - 60 * MINUTE, closed),
      fixed("i3", "billing-main", closed - 30 * MINUTE, closed)));
  }

  @AfterAll
  static void stop() throws Exception {
    tomcat.stop();
    tomcat.destroy();
  }

  @Test
  void browser_preflight_and_cross_origin_get_are_allowed_on_the_four_external_paths_alone() throws Exception {
    for (String path : List.of("/issue-count-history", "/measures-history", "/project-issue-counts", "/project-measures")) {
      var response = send("OPTIONS", path, "Origin", ORIGIN, "Access-Control-Request-Method", "GET");
      assertThat(response.statusCode()).as(path).isEqualTo(200);
      assertThat(response.body()).as(path).isEmpty();
      assertThat(response.headers().firstValue("Access-Control-Allow-Origin")).as(path).isPresent();
    }
    assertThat(send("GET", "/project-issue-counts", "Origin", ORIGIN).headers().firstValue("Access-Control-Allow-Origin")).isPresent();
    var other = send("GET", "/issue-density-history?projectKey=shop&entityType=PROJECT" + RANGE, "Origin", ORIGIN);
    assertThat(other.headers().firstValue("Access-Control-Allow-Origin")).isEmpty();
    assertThat(send("GET", "/issues-count-history").statusCode()).isEqualTo(404);
  }

  @Test
  void issue_count_history_gives_the_project_counts_per_day_newest_first_with_iso_dates() throws Exception {
    assertThat(points(get("/issue-count-history?projectKey=shop&entityType=PROJECT" + RANGE), "issueCountHistory"))
      .containsExactly("2025-03-03T00:00:00Z[ALL=6]", "2025-03-02T00:00:00Z[ALL=4]", "2025-03-01T00:00:00Z[ALL=4]");
    assertThat(points(get("/issue-count-history?projectKey=shop&entityType=PROJECT&distributionType=TYPE&severities=HIGH"
      + "&issueTypes=BUG,CODE_SMELL&issueCountStatuses=OPEN&rules=r1,r2" + RANGE), "issueCountHistory").getFirst())
      .isEqualTo("2025-03-03T00:00:00Z[BUG=5]");
  }

  @Test
  void issue_density_history_gives_issues_per_thousand_ncloc() throws Exception {
    assertThat(points(get("/issue-density-history?projectKey=shop&entityType=PROJECT&issueTypeSeverities=BUG_HIGH" + RANGE),
      "issueDensityHistory")).containsExactly("2025-03-03T00:00:00Z[ALL=2.5]", "2025-03-02T00:00:00Z[ALL=1.5]", "2025-03-01T00:00:00Z[ALL=1.5]");
  }

  @Test
  void measures_history_gives_each_day_its_values() throws Exception {
    var body = get("/measures-history?projectKey=shop&entityType=PROJECT&metricKeys=ncloc&startDate=2025-02-28T00:00:00Z"
      + "&endDate=2025-03-01T00:00:00Z");
    assertThat(body.get("measuresHistory").toString()).isEqualTo("[{\"date\":\"2025-02-28T00:00:00Z\",\"measures\":[]},"
      + "{\"date\":\"2025-03-01T00:00:00Z\",\"measures\":[{\"metric\":\"ncloc\",\"value\":\"2000\"}]}]");
  }

  @Test
  void project_listings_give_the_visible_projects_in_the_asked_order_and_count_the_hidden_one() throws Exception {
    var counts = get("/project-issue-counts?referenceDate=2025-03-02T00:00:00Z&sort=+issueCount");
    assertThat(counts.get("hiddenProjectCount").asInt()).isEqualTo(1);
    assertThat(counts.get("projectIssueCounts").toString())
      .isEqualTo("[{\"branchId\":\"cart-main\",\"projectName\":\"Cart\",\"projectKey\":\"cart\",\"branchName\":\"main\","
        + "\"issueCount\":0,\"referenceIssueCount\":null},{\"branchId\":\"shop-main\",\"projectName\":\"Shop\",\"projectKey\":\"shop\",\"branchName\":\"main\","
        + "\"issueCount\":6,\"referenceIssueCount\":4}]");
    assertThat(counts.get("page").toString()).isEqualTo("{\"pageIndex\":1,\"pageSize\":100,\"total\":2}");

    var measures = get("/project-measures?metricKey=ncloc&metricType=INT&collectionKey=store&collectionType=APPLICATION&sort=+value");
    assertThat(measures.get("hiddenProjectCount").asInt()).isEqualTo(1);
    assertThat(measures.at("/projectMeasures/0/measure").toString())
      .isEqualTo("{\"value\":\"2000\",\"metricKey\":\"ncloc\",\"referenceValue\":null,\"metricType\":\"INT\"}");
    assertThat(measures.get("projectMeasures")).hasSize(1);
  }

  @Test
  void issue_resolution_history_gives_the_project_mttr_on_the_day_issues_were_fixed() throws Exception {
    assertThat(points(get("/issue-resolution-history?projectKey=shop&entityType=PROJECT&statistic=MTTR" + RANGE), "issueResolutionHistory"))
      .containsExactly("2025-03-02T00:00:00Z[ALL=90]");
  }

  @Test
  void project_issue_resolution_ranks_the_visible_projects_asked_for() throws Exception {
    var resolution = get("/project-issue-resolution?statistic=RESOLVED_ISSUES&date=2025-03-03T00:00:00Z");
    assertThat(resolution.at("/projectIssueResolution/0/branchId").asText()).isEqualTo("shop-main");
    assertThat(resolution.at("/projectIssueResolution/0/value").asInt()).isEqualTo(2);
    assertThat(resolution.at("/page/total").asInt()).isEqualTo(2);
    assertThat(get("/project-issue-resolution?statistic=MTTR&pageSize=0&projectKeys=billing").at("/page/total").asInt()).isZero();
  }

  @Test
  void a_future_end_is_clamped_to_now_and_a_missing_end_is_today() throws Exception {
    LocalDate today = LocalDate.now(ZoneOffset.UTC);
    String path = "/measures-history?projectKey=shop&entityType=PROJECT&metricKeys=ncloc&startDate=" + today.minusDays(1) + "T00:00:00Z";
    List<String> days = List.of(today.minusDays(1) + "T00:00:00Z", today + "T00:00:00Z");

    assertThat(get(path + "&endDate=" + today.plusDays(3) + "T00:00:00Z").findValuesAsText("date")).isEqualTo(days);
    assertThat(get(path).findValuesAsText("date")).isEqualTo(days);
    assertThat(points(get("/issue-count-history?projectKey=shop&entityType=PROJECT&startDate=" + today.minusDays(1) + "T00:00:00Z"
      + "&endDate=" + today.plusDays(3) + "T00:00:00Z"), "issueCountHistory"))
      .containsExactly(today + "T00:00:00Z[ALL=6]", today.minusDays(1) + "T00:00:00Z[ALL=6]");
  }

  @Test
  void entity_types_lead_to_the_main_branch_or_the_collection() throws Exception {
    try (Connection connection = HistoryHost.dataSource().getConnection()) {
      connection.createStatement().execute("INSERT INTO issue_count_history SELECT 'store', 'APPLICATION', dimension_id, recorded_at,"
        + " issue_count * 10 FROM issue_count_history WHERE entity_id = 'shop-main'");
    }
    assertThat(points(get("/issue-count-history?projectKey=store&entityType=APPLICATION" + RANGE), "issueCountHistory").getFirst())
      .isEqualTo("2025-03-03T00:00:00Z[ALL=60]");
    assertThat(send("GET", "/issue-count-history?projectKey=store&entityType=PORTFOLIO" + RANGE).body())
      .isEqualTo("{\"message\":\"No PORTFOLIO with key 'store'\"}");
    assertThat(send("GET", "/issue-count-history?projectKey=store&entityType=PROJECT" + RANGE).body())
      .isEqualTo("{\"message\":\"No PROJECT_BRANCH with key 'store'\"}");
  }

  @Test
  void bad_input_answers_400_with_its_message() throws Exception {
    String shop = "/issue-count-history?projectKey=shop&entityType=PROJECT";
    Map<String, String> cases = Map.of(
      shop + "&startDate=2999-01-01T00:00:00Z", "Start date [2999-01-01T00:00Z] must not be in the future.",
      shop + "&startDate=2025-03-02T00:00:00Z&endDate=2025-03-01T00:00:00Z",
      "End date [2025-03-01T00:00Z] must be greater than or equal to start date [2025-03-02T00:00Z].",
      "/issue-resolution-history?projectKey=shop&entityType=PROJECT&statistic=MEDIAN&startDate=2025-03-01T00:00:00Z", "for value [MEDIAN]",
      shop + "&startDate=2025-03-01T00:00:00Z&severities=HUGE", "for value [HUGE]",
      shop + "&startDate=yesterday", "for value [yesterday]",
      "/issue-density-history?projectKey=shop&startDate=2025-03-01T00:00:00Z", "Required request parameter 'entityType'",
      "/project-issue-counts?sort=%2Bsize", "Invalid sort field: size. Allowed fields are: [issueCount, projectName]",
      "/project-measures?metricKey=ncloc&metricType=INT&sort=value", "Invalid sort argument 'value'. Expected value with format [+-]fieldName.",
      "/project-issue-resolution?statistic=MTTR&page=0", "pageIndex must be greater than or equal to 1");
    cases.forEach((path, message) -> {
      var response = send("GET", path);
      assertThat(response.statusCode()).as(path).isEqualTo(400);
      assertThat(response.body()).as(path).contains(message);
    });
  }

  private static FixedIssueForHistory fixed(String issue, String branch, long detected, long closed) {
    return new FixedIssueForHistory(issue, "p", branch, BranchType.BRANCH, "BUG", "HIGH", "OPEN", Map.of(), detected, detected, closed);
  }

  private static List<String> points(JsonNode body, String field) {
    var points = new ArrayList<String>();
    body.get(field).forEach(point -> {
      var slices = new ArrayList<String>();
      point.get("distribution").forEach(d -> slices.add(d.get("key").asText() + "=" + d.get("value").asText()));
      points.add(point.get("date").asText() + slices);
    });
    return points;
  }

  private static JsonNode get(String path) throws Exception {
    var response = send("GET", path);
    assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
    return JSON.readTree(response.body());
  }

  private static HttpResponse<String> send(String method, String path, String... headers) {
    try {
      var uri = URI.create("http://localhost:" + tomcat.getConnector().getLocalPort() + path);
      var request = HttpRequest.newBuilder(uri).method(method, HttpRequest.BodyPublishers.noBody());
      for (int i = 0; i < headers.length; i += 2) {
        request.header(headers[i], headers[i + 1]);
      }
      return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
