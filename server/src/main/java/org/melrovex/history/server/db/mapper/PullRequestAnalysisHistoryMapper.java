package org.melrovex.history.server.db.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.melrovex.history.server.db.binding.ColumnEntityId;
import org.melrovex.history.server.db.binding.PullRequestAnalysisHistoryCount;
import org.melrovex.history.server.db.binding.PullRequestAnalysisHistoryRow;

/**
 * deleteBefore is strict (before), unlike the on-or-before deletes of the other history mappers.
 * Both deletes return the row count.
 */
public interface PullRequestAnalysisHistoryMapper {

  /**
   * Rows come from PullRequestAnalysisHistoryRow.from, so times are epoch milliseconds, the same
   * unit used by query and deleteBefore.
   */
  void insertIfAbsent(PullRequestAnalysisHistoryRow observation);

  /**
   * Per-day count of analyzed pull requests for one organization between {@code startEpoch}
   * and {@code endEpoch}.
   *
   * @param startEpoch epoch milliseconds.
   * @param endEpoch   epoch milliseconds.
   */
  List<PullRequestAnalysisHistoryCount> query(@Param("organizationUuid") ColumnEntityId organizationUuid,
    @Param("startEpoch") long startEpoch, @Param("endEpoch") long endEpoch);

  /**
   * Delete every observation recorded before {@code thresholdEpoch}.
   *
   * @param thresholdEpoch epoch milliseconds.
   * @return count of deleted rows.
   */
  int deleteBefore(@Param("thresholdEpoch") long thresholdEpoch);

  /**
   * Delete every observation belonging to the given organization.
   *
   * @return count of deleted rows.
   */
  int deleteForOrganization(@Param("organizationUuid") ColumnEntityId organizationUuid);
}
