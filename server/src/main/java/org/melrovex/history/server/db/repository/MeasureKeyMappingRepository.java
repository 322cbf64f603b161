package org.melrovex.history.server.db.repository;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.sonar.db.Dao;
import org.sonar.db.DbSession;
import org.melrovex.history.model.MeasureKeyMapping;
import org.melrovex.history.server.db.mapper.MeasureKeyMappingMapper;
import org.springframework.stereotype.Repository;

/**
 * Registry of metric names known to MEASURE history.
 */
@Repository
public class MeasureKeyMappingRepository implements Dao {

  /**
   * Finds existing mappings for the supplied metrics, creating missing rows from their given types.
   */
  public Set<MeasureKeyMapping> getOrCreate(DbSession session, Map<String, String> metricNameTypeMappings) {
    // A name that already exists keeps its stored type; the supplied type is used only for names
    // that are created.
    var existingMappings = findByMetricNames(session, metricNameTypeMappings.keySet());
    var existingMetricNames = existingMappings.stream().map(MeasureKeyMapping::metricName).collect(Collectors.toSet());
    var missingMetricNames = metricNameTypeMappings.keySet().stream().filter(m -> !existingMetricNames.contains(m)).collect(Collectors.toSet());

    // When every name is already known, nothing is written and the first read is returned.
    if (missingMetricNames.isEmpty()) {
      return existingMappings;
    }

    var mapper = getMapper(session);
    missingMetricNames.forEach(m -> mapper.createIfNotExists(m, metricNameTypeMappings.get(m)));
    // Re-reads every requested name so the result holds the rows as stored, including those just
    // created.
    return findByMetricNames(session, metricNameTypeMappings.keySet());
  }

  /**
   * Finds known mappings for the requested metric names.
   */
  public Set<MeasureKeyMapping> findByMetricNames(DbSession session, Collection<String> metricNames) {
    // An empty collection returns an empty set without querying.
    if (metricNames.isEmpty()) {
      return Set.of();
    }
    return getMapper(session).findByMetricNames(metricNames);
  }

  /**
   * Finds the mapping for one metric name when it is known.
   */
  public Optional<MeasureKeyMapping> findByMetricName(DbSession session, String metricName) {
    // Empty when the name is unknown. At most one element is expected, since only one name is
    // requested.
    return findByMetricNames(session, Set.of(metricName)).stream().findFirst();
  }

  private static MeasureKeyMappingMapper getMapper(DbSession session) {
    return session.getMapper(MeasureKeyMappingMapper.class);
  }
}
