package org.melrovex.history.server.db.mapper;

import java.util.Collection;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.melrovex.history.model.MeasureKeyMapping;

/**
 * MyBatis mapper for measure key mappings of metric names.
 */
public interface MeasureKeyMappingMapper {

  /**
   * Bulk-fetch all mappings for the given metric names.
   */
  Set<MeasureKeyMapping> findByMetricNames(
    @Param("metricNames") Collection<String> metricNames);

  /**
   * Creates the mapping unless it already exists.
   */
  void createIfNotExists(
    @Param("metricName") String metricName, @Param("metricType") String metricType);
}
