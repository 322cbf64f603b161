/*
 * Thin gateway over PrResolutionHistoryMapper. It reads resolution counts through a
 * ReaderDbSession, upserts through a plain SqlSession and deletes old rows through a DbSession.
 * Each call fetches the mapper from the session it receives, and nothing here commits.
 */
package org.melrovex.history.server.db.repository;

import java.time.Instant;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.sonar.db.Dao;
import org.sonar.db.DbSession;
import org.sonar.db.ReaderDbSession;
import org.melrovex.history.model.PrResolutionHistory;
import org.melrovex.history.server.db.binding.PrResolutionHistoryCount;
import org.melrovex.history.server.db.binding.PrResolutionHistoryReadQuery;
import org.melrovex.history.server.db.binding.PrResolutionHistoryRow;
import org.melrovex.history.server.db.mapper.PrResolutionHistoryMapper;
import org.springframework.stereotype.Repository;

@Repository
public class PrResolutionHistoryRepository implements Dao {

  public List<PrResolutionHistoryCount> queryResolutionHistory(ReaderDbSession session, PrResolutionHistoryReadQuery query) {
    // The read query binding goes to the mapper unchanged; no conversion happens here.
    return session.getMapper(PrResolutionHistoryMapper.class).queryResolutionHistory(query);
  }

  public void upsert(SqlSession session, PrResolutionHistory prResolutionHistory) {
    // Converts the model into its row binding before the upsert statement runs.
    session.getMapper(PrResolutionHistoryMapper.class).upsert(PrResolutionHistoryRow.from(prResolutionHistory));
  }

  public void deleteAllHistoryFromOnOrBefore(DbSession session, Instant thresholdInclusive) {
    // The threshold is truncated to epoch milliseconds, so rows stamped at that millisecond are
    // included.
    session.getMapper(PrResolutionHistoryMapper.class).deleteAllHistoryFromOnOrBefore(thresholdInclusive.toEpochMilli());
  }
}
