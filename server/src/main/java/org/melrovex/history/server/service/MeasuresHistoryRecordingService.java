/*
 * Records a branch's measures at an analysis. recordMeasures keeps only the metric keys that
 * metricKeyProvider accepts, then hands RetryableOrderedBatchWriter a row builder, WRITE_ORDER and
 * an upsert callback. Given a batch-mode session, the row builder maps each metric name to a
 * stored id with its type and compares it with the latest stored value for that id. It returns
 * rows only for values that differ, all keyed to the branch as a PROJECT_BRANCH entity and stamped
 * with the analysis date.
 */
package org.melrovex.history.server.service;

import java.time.Instant;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.sonar.db.DbSession;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.MeasureHistoryRow;
import org.melrovex.history.server.db.HistoryDbClient;
import org.springframework.stereotype.Service;

/**
 * Records a branch's measures at the time of an analysis. Only metric keys the provider accepts are
 * kept, and a value is written only when it differs from the latest stored one.
 */
@Service
public class MeasuresHistoryRecordingService {

  /**
   * Orders rows by entity id, then by metric id, giving the writer a consistent sequence for its
   * upserts.
   */
  private static final Comparator<MeasureHistoryRow> WRITE_ORDER = Comparator
    .comparing(MeasureHistoryRow::entityId)
    .thenComparingInt(MeasureHistoryRow::metricId);

  private final HistoryDbClient dbClient;
  private final RetryableOrderedBatchWriter batchWriter;
  private final MeasureHistoryMetricKeyProvider metricKeyProvider;

  public MeasuresHistoryRecordingService(HistoryDbClient dbClient, RetryableOrderedBatchWriter batchWriter,
    MeasureHistoryMetricKeyProvider metricKeyProvider) {
    this.dbClient = dbClient;
    this.batchWriter = batchWriter;
    this.metricKeyProvider = metricKeyProvider;
  }

  /**
   * A measure's value in text form, with the type of its metric.
   */
  public record Measure(String metricType, @Nullable String value) {
  }

  public void recordMeasures(String branchUuid, Instant analysisDate, Map<String, Measure> measuresByMetricKey) {
    // A LinkedHashMap keeps the caller's iteration order for the metric keys that pass the
    // provider.
    Map<String, Measure> tracked = new LinkedHashMap<>();
    measuresByMetricKey.forEach((metricKey, measure) -> {
      if (metricKeyProvider.test(metricKey)) {
        tracked.put(metricKey, measure);
      }
    });
    // Unlike the issue count service, this uses a single write, with no phases.
    batchWriter.write("measures-history", dbClient::openReadWriteSessionWithBatchMode,
      session -> changedRows(session, branchUuid, analysisDate, tracked), WRITE_ORDER,
      (session, row) -> dbClient.measureHistoryRepository().upsert(session, row));
  }

  private Collection<MeasureHistoryRow> changedRows(DbSession session, String branchUuid, Instant analysisDate,
    Map<String, Measure> measuresByMetricKey) {
    // With no tracked metric, returns before any key mapping or history read, so nothing is
    // written.
    if (measuresByMetricKey.isEmpty()) {
      return List.of();
    }
    // getOrCreate needs each metric's type, presumably to create a mapping for a metric seen for
    // the first time.
    Map<String, String> metricTypes = new LinkedHashMap<>();
    measuresByMetricKey.forEach((metricKey, measure) -> metricTypes.put(metricKey, measure.metricType()));
    var mappings = dbClient.measureKeyMappingRepository().getOrCreate(session, metricTypes);
    // Latest stored value per metric id for this branch. A metric with no stored row reads as null
    // here.
    var latest = dbClient.measureHistoryRepository().findLatestMeasureValuesForEntity(session, branchUuid, EntityType.PROJECT_BRANCH);
    // Objects.equals treats null as equal to null, so a new metric whose value is also null writes
    // nothing. A stored "12" against a new "12" is skipped; a new "13" is written.
    return mappings.stream()
      .filter(mapping -> !Objects.equals(latest.get(mapping.id()), measuresByMetricKey.get(mapping.metricName()).value()))
      .map(mapping -> new MeasureHistoryRow(mapping.id(), branchUuid, EntityType.PROJECT_BRANCH, analysisDate,
        measuresByMetricKey.get(mapping.metricName()).value()))
      .toList();
  }
}
