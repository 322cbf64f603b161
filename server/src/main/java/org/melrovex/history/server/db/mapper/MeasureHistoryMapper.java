package org.melrovex.history.server.db.mapper;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.jspecify.annotations.Nullable;
import org.melrovex.history.model.MeasureHistoryQueryRow;
import org.melrovex.history.model.MeasureIdTextValue;
import org.melrovex.history.model.ProjectMeasureValue;
import org.melrovex.history.server.db.binding.ColumnEntityId;
import org.melrovex.history.server.db.binding.ColumnEntityType;
import org.melrovex.history.server.db.binding.MeasureHistoryRow;

/**
 * MyBatis mapper interface for measure history.
 */
public interface MeasureHistoryMapper {

  void upsert(MeasureHistoryRow measureHistory);

  /**
   * Load the latest measure values for a single entity.
   */
  List<MeasureIdTextValue> findLatestMeasureValuesForEntity(
    @Param("entityId") ColumnEntityId entityId,
    @Param("entityType") ColumnEntityType entityType);

  /**
   * Measure history of an entity for the given metric names between the start and end epochs.
   */
  List<MeasureHistoryQueryRow> findMeasureHistoryByMetricNames(
    @Param("entityId") ColumnEntityId entityId,
    @Param("entityType") ColumnEntityType entityType,
    @Param("metricNames") Collection<String> metricNames,
    @Param("startDateEpoch") Long startDateEpoch,
    @Param("endDateEpoch") Long endDateEpoch);

  /**
   * Returns the latest value of the given metric per branch for the given branch ids.
   *
   * @param onOrBeforeEpoch cutoff epoch, or {@code null} to read without a temporal cutoff.
   */
  List<ProjectMeasureValue> findLatestProjectMeasureValues(
    @Param("branchIds") Collection<ColumnEntityId> branchIds,
    @Param("metricId") int metricId,
    @Param("entityType") ColumnEntityType entityType,
    @Param("onOrBeforeEpoch") @Nullable Long onOrBeforeEpoch);

  /**
   * Delete all measure history rows for a single entity.
   */
  void deleteForEntity(
    @Param("entityId") ColumnEntityId entityId,
    @Param("entityType") ColumnEntityType entityType);

  /**
   * Bulk form of {@link #deleteForEntity(ColumnEntityId, ColumnEntityType)} -- deletes
   * rows for every entity id in the list.
   */
  void deleteForEntities(
    @Param("entityIds") Collection<ColumnEntityId> entityIds,
    @Param("entityType") ColumnEntityType entityType);

  /**
   * Bulk delete of all history recorded on or before the given epoch-millis threshold.
   */
  void deleteAllHistoryFromOnOrBefore(long thresholdEpochMillis);
}
