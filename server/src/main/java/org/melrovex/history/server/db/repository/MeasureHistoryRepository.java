/*
 * Writes, reads and deletes measure history through MeasureHistoryMapper, which every method
 * fetches from the caller's DbSession; no method commits. Entity ids and types are wrapped in
 * column binding types before they reach the mapper, and instants are passed as epoch
 * milliseconds. An empty metric-name or branch-id collection returns an empty list without
 * touching the database.
 */
package org.melrovex.history.server.db.repository;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.sonar.db.Dao;
import org.sonar.db.DatabaseUtils;
import org.sonar.db.DbSession;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.MeasureHistoryQueryRow;
import org.melrovex.history.model.MeasureHistoryRow;
import org.melrovex.history.model.MeasureIdTextValue;
import org.melrovex.history.model.ProjectMeasureValue;
import org.melrovex.history.server.db.binding.ColumnEntityId;
import org.melrovex.history.server.db.binding.ColumnEntityType;
import org.melrovex.history.server.db.mapper.MeasureHistoryMapper;
import org.springframework.stereotype.Repository;

@Repository
public class MeasureHistoryRepository implements Dao {

  public void upsert(DbSession session, MeasureHistoryRow measureHistory) {
    // Converts the model row into the binding row type the mapper statement expects.
    getMapper(session).upsert(org.melrovex.history.server.db.binding.MeasureHistoryRow.from(measureHistory));
  }

  /**
   * Latest text values per metric id for the entity; measures without a text value are skipped.
   */
  public Map<Integer, String> findLatestMeasureValuesForEntity(DbSession session, String entityId, EntityType entityType) {
    // The null filter is required because Collectors.toMap throws NullPointerException on a null
    // value. If the mapper returns two rows with the same metric id, toMap throws
    // IllegalStateException instead of picking one.
    return getMapper(session)
      .findLatestMeasureValuesForEntity(new ColumnEntityId(entityId), new ColumnEntityType(entityType))
      .stream()
      .filter(m -> m.textValue() != null)
      .collect(Collectors.toMap(MeasureIdTextValue::metricId, MeasureIdTextValue::textValue));
  }

  public List<MeasureHistoryQueryRow> findMeasureHistoryByMetricNames(DbSession session, String entityId,
    EntityType entityType, Collection<String> metricNames, Instant startInstant, Instant endInstant) {
    // Returning early means no statement is issued for an empty name list.
    if (metricNames.isEmpty()) {
      return List.of();
    }

    return getMapper(session)
      .findMeasureHistoryByMetricNames(new ColumnEntityId(entityId), new ColumnEntityType(entityType), metricNames, startInstant.toEpochMilli(), endInstant.toEpochMilli());
  }

  /**
   * Branch ids are split into partitions, and each id is wrapped in ColumnEntityId. The entity
   * type is always PROJECT_BRANCH, whatever the ids point to.
   */
  public List<ProjectMeasureValue> findLatestProjectMeasureValues(DbSession session, Collection<String> branchIds, int metricId, @Nullable Instant onOrBefore) {
    if (branchIds.isEmpty()) {
      return List.of();
    }
    // When onOrBefore is null, null is passed to the mapper instead of a millisecond value.
    // Results from all partitions are joined into one list.
    return DatabaseUtils.executeLargeInputs(branchIds, partition -> getMapper(session)
      .findLatestProjectMeasureValues(
        partition.stream().map(ColumnEntityId::new).toList(),
        metricId,
        new ColumnEntityType(EntityType.PROJECT_BRANCH),
        onOrBefore != null ? onOrBefore.toEpochMilli() : null));
  }

  public void deleteHistoryForEntity(DbSession session, String entityId, EntityType entityType) {
    getMapper(session).deleteForEntity(new ColumnEntityId(entityId), new ColumnEntityType(entityType));
  }

  public void deleteAllHistoryFromOnOrBefore(DbSession session, Instant thresholdInclusive) {
    // The inclusive threshold is truncated to epoch milliseconds before deletion.
    getMapper(session).deleteAllHistoryFromOnOrBefore(thresholdInclusive.toEpochMilli());
  }

  private static MeasureHistoryMapper getMapper(DbSession session) {
    return session.getMapper(MeasureHistoryMapper.class);
  }
}
