/*
 * Static mapping between the history API's generated request and response types and the core
 * model's types. Incoming filters become core enums by constant name through byName and allByName,
 * with null passed through as null; only the entity type gets an explicit switch. Outgoing core
 * responses are rebuilt field by field into the API classes. Each timestamp becomes a UTC
 * OffsetDateTime through toUtc, and each page becomes an API Pagination through toApiPagination.
 * No state is held, so the methods do not depend on one another and can be called in any order.
 */
package org.melrovex.history.api.mapper;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.api.model.HistoryDistribution;
import org.melrovex.history.api.model.HistoryEntityType;
import org.melrovex.history.api.model.IssueCountDistributionType;
import org.melrovex.history.api.model.IssueCountHistory;
import org.melrovex.history.api.model.IssueCountHistoryResponse;
import org.melrovex.history.api.model.IssueCountStatus;
import org.melrovex.history.api.model.IssueDensityDistribution;
import org.melrovex.history.api.model.IssueDensityHistory;
import org.melrovex.history.api.model.IssueDensityHistoryResponse;
import org.melrovex.history.api.model.IssueResolutionHistory;
import org.melrovex.history.api.model.IssueResolutionHistoryResponse;
import org.melrovex.history.api.model.IssueResolutionSliceBy;
import org.melrovex.history.api.model.IssueResolutionStatistic;
import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.IssueType;
import org.melrovex.history.api.model.IssueTypeSeverity;
import org.melrovex.history.api.model.MeasureHistoryEntry;
import org.melrovex.history.api.model.MeasureHistoryItem;
import org.melrovex.history.api.model.MeasuresHistoryResponse;
import org.melrovex.history.api.model.Pagination;
import org.melrovex.history.api.model.ProjectCollectionHistoryEntityType;
import org.melrovex.history.api.model.ProjectIssueCount;
import org.melrovex.history.api.model.ProjectIssueCountsResponse;
import org.melrovex.history.api.model.ProjectIssueResolution;
import org.melrovex.history.api.model.ProjectIssueResolutionResponse;
import org.melrovex.history.api.model.ProjectIssueResolutionStatistic;
import org.melrovex.history.api.model.ProjectMeasure;
import org.melrovex.history.api.model.ProjectMeasureMetric;
import org.melrovex.history.api.model.ProjectMeasuresResponse;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.IssueCountDistribution;
import org.melrovex.history.model.IssueCountSeverity;
import org.melrovex.history.model.IssueResolutionHistoryPoint;

/**
 * Turns the API's types into the core model's and back. Apart from the entity type, each API enum
 * carries the same constant names as its core enum, so they map by name; null stays null.
 */
public final class HistoryModelConverter {

  /**
   * Private so that the class, which has only static members, is never instantiated.
   */
  private HistoryModelConverter() {
  }

  /**
   * A project's history is stored under its main branch.
   *
   * @throws IllegalArgumentException when no entity type is given
   */
  public static EntityType toCoreEntityType(@Nullable HistoryEntityType entityType) {
    // Checked before the switch, because switching on a null enum would throw NullPointerException
    // rather than this message.
    if (entityType == null) {
      throw new IllegalArgumentException("Entity type is required.");
    }
    // The switch expression has no default, so adding a constant to HistoryEntityType without a
    // case here stops compilation; PROJECT is the one name that changes, becoming PROJECT_BRANCH.
    return switch (entityType) {
      case PROJECT -> EntityType.PROJECT_BRANCH;
      case PORTFOLIO -> EntityType.PORTFOLIO;
      case APPLICATION -> EntityType.APPLICATION;
    };
  }

  /**
   * Unlike toCoreEntityType, a null collection type is allowed and yields null; a constant whose
   * name EntityType lacks makes Enum.valueOf throw IllegalArgumentException.
   */
  public static @Nullable EntityType toCoreCollectionType(@Nullable ProjectCollectionHistoryEntityType collectionType) {
    return byName(collectionType, EntityType.class);
  }

  /**
   * Maps each severity by name, so [HIGH, BLOCKER] becomes the IssueCountSeverity constants named
   * HIGH and BLOCKER, in that order; an empty list gives an empty list and null gives null.
   */
  public static @Nullable List<IssueCountSeverity> toCoreSeverities(@Nullable List<IssueSeverity> severities) {
    return allByName(severities, IssueCountSeverity.class);
  }

  /**
   * Core and API both name this enum IssueType, hence the fully qualified core name; CODE_SMELL
   * maps to the core constant named CODE_SMELL.
   */
  public static @Nullable List<org.melrovex.history.model.IssueType> toCoreIssueTypes(@Nullable List<IssueType> issueTypes) {
    return allByName(issueTypes, org.melrovex.history.model.IssueType.class);
  }

  public static @Nullable List<org.melrovex.history.model.IssueTypeSeverity> toCoreIssueTypeSeverities(
    @Nullable List<IssueTypeSeverity> issueTypeSeverities) {
    return allByName(issueTypeSeverities, org.melrovex.history.model.IssueTypeSeverity.class);
  }

  public static @Nullable List<org.melrovex.history.model.IssueCountStatus> toCoreStatuses(@Nullable List<IssueCountStatus> statuses) {
    return allByName(statuses, org.melrovex.history.model.IssueCountStatus.class);
  }

  /**
   * TYPE, SEVERITY, STATUS and RULE go to the IssueCountDistribution constants of the same names.
   */
  public static @Nullable IssueCountDistribution toCoreDistribution(@Nullable IssueCountDistributionType distributionType) {
    return byName(distributionType, IssueCountDistribution.class);
  }

  /**
   * Resolution slicing reuses the count distribution enum, so RULE here and RULE from
   * toCoreDistribution yield the same core value.
   */
  public static @Nullable IssueCountDistribution toCoreSliceBy(@Nullable IssueResolutionSliceBy sliceBy) {
    return byName(sliceBy, IssueCountDistribution.class);
  }

  /**
   * There is no null check: a null statistic throws NullPointerException at name(), so the caller
   * must supply one.
   */
  public static org.melrovex.history.model.IssueResolutionStatistic toCoreStatistic(IssueResolutionStatistic statistic) {
    return Enum.valueOf(org.melrovex.history.model.IssueResolutionStatistic.class, statistic.name());
  }

  /**
   * Overload for the per-project endpoint; its enum maps by name onto the same core statistic as
   * the history enum does.
   */
  public static org.melrovex.history.model.IssueResolutionStatistic toCoreStatistic(ProjectIssueResolutionStatistic statistic) {
    return Enum.valueOf(org.melrovex.history.model.IssueResolutionStatistic.class, statistic.name());
  }

  /**
   * Each core point becomes one IssueCountHistory, kept in the same order. Its date goes through
   * toUtc, and each slice value is turned by longValue() into the Long that HistoryDistribution
   * requires, so a null core value would throw NullPointerException.
   */
  public static IssueCountHistoryResponse toApiResponse(org.melrovex.history.model.IssueCountHistoryResponse response) {
    return new IssueCountHistoryResponse().issueCountHistory(response.issueCountHistory().stream()
      .map(point -> new IssueCountHistory()
        .date(toUtc(point.date()))
        .distribution(point.distribution().stream()
          .map(d -> new HistoryDistribution().key(d.key()).value(d.value().longValue()))
          .toList()))
      .toList());
  }

  /**
   * Has the same shape as the count mapping, but density values are copied as they are, so a null
   * density stays null.
   */
  public static IssueDensityHistoryResponse toApiResponse(org.melrovex.history.model.IssueDensityHistoryResponse response) {
    return new IssueDensityHistoryResponse().issueDensityHistory(response.issueDensityHistory().stream()
      .map(point -> new IssueDensityHistory()
        .date(toUtc(point.date()))
        .distribution(point.distribution().stream()
          .map(d -> new IssueDensityDistribution().key(d.key()).value(d.value()))
          .toList()))
      .toList());
  }

  /**
   * The resolution service answers with bare points, so the statistic they show comes along.
   */
  public static IssueResolutionHistoryResponse toApiResponse(org.melrovex.history.model.IssueResolutionStatistic statistic,
    List<IssueResolutionHistoryPoint> points) {
    // The statistic is mapped by name onto the API enum and placed beside the points, because the
    // points themselves do not carry it.
    return new IssueResolutionHistoryResponse(
      Enum.valueOf(IssueResolutionStatistic.class, statistic.name()),
      points.stream()
        .map(point -> new IssueResolutionHistory()
          .date(toUtc(point.date()))
          .distribution(point.distribution().stream()
            .map(d -> new HistoryDistribution().key(d.key()).value(d.value()))
            .toList()))
        .toList());
  }

  public static MeasuresHistoryResponse toApiResponse(org.melrovex.history.model.MeasuresHistoryResponse response) {
    return new MeasuresHistoryResponse().measuresHistory(response.measuresHistory().stream()
      .map(item -> new MeasureHistoryItem()
        .date(toUtc(item.date()))
        .measures(item.measures().stream()
          .map(m -> new MeasureHistoryEntry().metric(m.metric()).value(m.value()))
          .toList()))
      .toList());
  }

  public static ProjectIssueCountsResponse toApiResponse(org.melrovex.history.model.ProjectIssueCountsResponse response) {
    // The hidden project count is copied unchanged next to the visible rows, and the rows keep the
    // core order.
    return new ProjectIssueCountsResponse(
      response.hiddenProjectCount(),
      response.projectIssueCounts().stream()
        .map(c -> new ProjectIssueCount()
          .branchId(c.branchId())
          .projectName(c.projectName())
          .projectKey(c.projectKey())
          .branchName(c.branchName())
          .issueCount(c.issueCount())
          .referenceIssueCount(c.referenceIssueCount()))
        .toList(),
      toApiPagination(response.page()));
  }

  public static ProjectIssueResolutionResponse toApiResponse(org.melrovex.history.model.ProjectIssueResolutionResponse response) {
    // The core statistic is mapped by name onto ProjectIssueResolutionStatistic, and each row's
    // value and trend are copied unchanged.
    return new ProjectIssueResolutionResponse(
      Enum.valueOf(ProjectIssueResolutionStatistic.class, response.statistic().name()),
      response.projectIssueResolution().stream()
        .map(r -> new ProjectIssueResolution()
          .branchId(r.branchId())
          .projectName(r.projectName())
          .projectKey(r.projectKey())
          .branchName(r.branchName())
          .value(r.value())
          .trend(r.trend()))
        .toList(),
      toApiPagination(response.page()));
  }

  public static ProjectMeasuresResponse toApiResponse(org.melrovex.history.model.ProjectMeasuresResponse response) {
    // Each core measure is flattened into a new ProjectMeasureMetric, with value, metric key,
    // reference value and metric type copied one by one.
    return new ProjectMeasuresResponse(
      response.hiddenProjectCount(),
      response.projectMeasures().stream()
        .map(p -> new ProjectMeasure()
          .branchId(p.branchId())
          .branchName(p.branchName())
          .measure(new ProjectMeasureMetric()
            .value(p.measure().value())
            .metricKey(p.measure().metricKey())
            .referenceValue(p.measure().referenceValue())
            .metricType(p.measure().metricType()))
          .projectKey(p.projectKey())
          .projectName(p.projectName()))
        .toList(),
      toApiPagination(response.page()));
  }

  private static Pagination toApiPagination(org.melrovex.history.model.Pagination page) {
    // Only the page index, page size and total are carried over.
    return new Pagination().pageIndex(page.pageIndex()).pageSize(page.pageSize()).total(page.total());
  }

  private static OffsetDateTime toUtc(Instant instant) {
    // Keeps the instant and fixes the offset to UTC, so an Instant at midnight UTC becomes an
    // OffsetDateTime at midnight with offset Z.
    return instant.atOffset(ZoneOffset.UTC);
  }

  private static <T extends Enum<T>> @Nullable T byName(@Nullable Enum<?> value, Class<T> coreType) {
    // Maps on name(), not on the JSON value string; a name that the core enum lacks makes
    // Enum.valueOf throw IllegalArgumentException.
    return value == null ? null : Enum.valueOf(coreType, value.name());
  }

  private static <T extends Enum<T>> @Nullable List<T> allByName(@Nullable List<? extends Enum<?>> values, Class<T> coreType) {
    // Keeps order and duplicates, and Stream.toList() returns an unmodifiable list; a null element
    // throws NullPointerException at name().
    return values == null ? null : values.stream().map(value -> Enum.valueOf(coreType, value.name())).toList();
  }
}
