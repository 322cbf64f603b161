/*
 * MyBatis mapper for pull-request resolution history. Rows are upserted, read back as counts
 * through one query object, and pruned by a recording-time threshold.
 */
package org.melrovex.history.server.db.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.melrovex.history.server.db.binding.PrResolutionHistoryCount;
import org.melrovex.history.server.db.binding.PrResolutionHistoryReadQuery;
import org.melrovex.history.server.db.binding.PrResolutionHistoryRow;

public interface PrResolutionHistoryMapper {

  List<PrResolutionHistoryCount> queryResolutionHistory(PrResolutionHistoryReadQuery query);

  void upsert(PrResolutionHistoryRow prResolutionHistory);

  /**
   * Delete every row whose recording time is on or before {@code thresholdEpoch}.
   */
  void deleteAllHistoryFromOnOrBefore(@Param("thresholdEpoch") long thresholdEpoch);
}
