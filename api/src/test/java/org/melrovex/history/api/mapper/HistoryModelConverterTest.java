/*
 * Checks that every API enum constant converts to the expected core constant, in declaration
 * order, and how the converters treat null. The converters map by name, so only a test run exposes
 * a renamed or missing constant on either side.
 */
package org.melrovex.history.api.mapper;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.melrovex.history.api.model.HistoryEntityType;
import org.melrovex.history.api.model.IssueCountDistributionType;
import org.melrovex.history.api.model.IssueCountStatus;
import org.melrovex.history.api.model.IssueResolutionSliceBy;
import org.melrovex.history.api.model.IssueResolutionStatistic;
import org.melrovex.history.api.model.IssueSeverity;
import org.melrovex.history.api.model.IssueType;
import org.melrovex.history.api.model.IssueTypeSeverity;
import org.melrovex.history.api.model.ProjectCollectionHistoryEntityType;
import org.melrovex.history.api.model.ProjectIssueResolutionStatistic;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.IssueCountDistribution;
import org.melrovex.history.model.IssueCountSeverity;

/**
 * The conversion checks are grouped in one test, so the first mismatch stops it.
 */
class HistoryModelConverterTest {

  /** The enums map by name, so a constant spelled apart from its core twin would fail only at run time. */
  @Test
  void every_api_constant_maps_to_its_core_constant_and_null_stays_null() {
    // containsExactly also checks order; the core ORGANIZATION constant has no API counterpart, so
    // only three constants are expected.
    assertThat(Arrays.stream(HistoryEntityType.values()).map(HistoryModelConverter::toCoreEntityType))
      .containsExactly(EntityType.PROJECT_BRANCH, EntityType.PORTFOLIO, EntityType.APPLICATION);
    // A collection type can only be a portfolio or an application.
    assertThat(Arrays.stream(ProjectCollectionHistoryEntityType.values()).map(HistoryModelConverter::toCoreCollectionType))
      .containsExactly(EntityType.PORTFOLIO, EntityType.APPLICATION);
    // List converters are checked by passing all API constants at once; the result must match
    // every core constant in the same order.
    assertThat(HistoryModelConverter.toCoreSeverities(List.of(IssueSeverity.values())))
      .containsExactly(IssueCountSeverity.values());
    assertThat(HistoryModelConverter.toCoreIssueTypes(List.of(IssueType.values())))
      .containsExactly(org.melrovex.history.model.IssueType.values());
    assertThat(HistoryModelConverter.toCoreIssueTypeSeverities(List.of(IssueTypeSeverity.values())))
      .containsExactly(org.melrovex.history.model.IssueTypeSeverity.values());
    assertThat(HistoryModelConverter.toCoreStatuses(List.of(IssueCountStatus.values())))
      .containsExactly(org.melrovex.history.model.IssueCountStatus.values());
    assertThat(Arrays.stream(IssueCountDistributionType.values()).map(HistoryModelConverter::toCoreDistribution))
      .containsExactly(IssueCountDistribution.values());
    // Slice-by converts to the same IssueCountDistribution enum as the distribution type, so both
    // must list TYPE, SEVERITY, STATUS and RULE in that order.
    assertThat(Arrays.stream(IssueResolutionSliceBy.values()).map(HistoryModelConverter::toCoreSliceBy))
      .containsExactly(IssueCountDistribution.values());
    assertThat(Arrays.stream(IssueResolutionStatistic.values()).map(HistoryModelConverter::toCoreStatistic))
      .containsExactly(org.melrovex.history.model.IssueResolutionStatistic.values());
    // The project-level statistic enum maps onto the same core statistic enum as the per-entity
    // one, so the two API enums must keep identical constants.
    assertThat(Arrays.stream(ProjectIssueResolutionStatistic.values()).map(HistoryModelConverter::toCoreStatistic))
      .containsExactly(org.melrovex.history.model.IssueResolutionStatistic.values());

    // Absent optional inputs stay null and are not turned into empty lists.
    assertThat(HistoryModelConverter.toCoreSeverities(null)).isNull();
    assertThat(HistoryModelConverter.toCoreCollectionType(null)).isNull();
    assertThat(HistoryModelConverter.toCoreSliceBy(null)).isNull();
    // A null entity type is rejected with IllegalArgumentException, the type
    // HistoryExceptionHandler answers with 400.
    assertThatThrownBy(() -> HistoryModelConverter.toCoreEntityType(null))
      .isInstanceOf(IllegalArgumentException.class);
  }
}
