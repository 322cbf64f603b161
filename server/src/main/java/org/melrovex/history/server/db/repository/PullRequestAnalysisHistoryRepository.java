/*
 * Records and reads pull request analysis observations per organization through
 * PullRequestAnalysisHistoryMapper, which every method fetches from the caller's session; nothing
 * here commits. The organization uuid is wrapped in ColumnEntityId, and instants are passed as
 * epoch milliseconds. Both delete methods return the mapper's int result unchanged.
 */
package org.melrovex.history.server.db.repository;

import java.time.Instant;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.sonar.db.Dao;
import org.melrovex.history.HistoryDateRange;
import org.melrovex.history.model.PullRequestAnalysisHistory;
import org.melrovex.history.server.db.binding.ColumnEntityId;
import org.melrovex.history.server.db.binding.PullRequestAnalysisHistoryCount;
import org.melrovex.history.server.db.binding.PullRequestAnalysisHistoryRow;
import org.melrovex.history.server.db.mapper.PullRequestAnalysisHistoryMapper;
import org.springframework.stereotype.Repository;

/**
 * Persistence gateway for PR analysis observations.
 */
@Repository
public class PullRequestAnalysisHistoryRepository implements Dao {

  /**
   * Records one observation unless it already exists.
   */
  public void insertIfAbsent(SqlSession session, PullRequestAnalysisHistory observation) {
    // Converts the observation into its row binding. Whether a row already exists is decided by
    // the mapper statement, not here.
    mapper(session).insertIfAbsent(PullRequestAnalysisHistoryRow.from(observation));
  }

  /**
   * Returns the organization's PR analysis observation counts in the requested range.
   */
  public List<PullRequestAnalysisHistoryCount> query(SqlSession session, String organizationUuid, HistoryDateRange range) {
    // The range's start and end are each truncated to epoch milliseconds before binding.
    return mapper(session).query(
      new ColumnEntityId(organizationUuid),
      range.start().toEpochMilli(),
      range.end().toEpochMilli());
  }

  /**
   * Deletes observations before the given threshold.
   */
  public int deleteBefore(SqlSession session, Instant thresholdExclusive) {
    // The instant becomes epoch milliseconds. The returned int is the mapper's result, passed
    // straight through.
    return mapper(session).deleteBefore(thresholdExclusive.toEpochMilli());
  }

  public int deleteForOrganization(SqlSession session, String organizationUuid) {
    // Deletes only by organization uuid, with no time bound. The returned int comes from the
    // mapper unchanged.
    return mapper(session).deleteForOrganization(new ColumnEntityId(organizationUuid));
  }

  private static PullRequestAnalysisHistoryMapper mapper(SqlSession session) {
    return session.getMapper(PullRequestAnalysisHistoryMapper.class);
  }
}
