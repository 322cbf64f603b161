package org.melrovex.history.server.db.repository;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.sonar.db.Dao;
import org.sonar.db.DatabaseUtils;
import org.sonar.db.DbSession;
import org.melrovex.history.model.IssueCountDimension;
import org.melrovex.history.model.IssueCountDimensionKey;
import org.melrovex.history.server.db.mapper.IssueCountDimensionsMapper;
import org.springframework.stereotype.Repository;

@Repository
public class IssueCountDimensionsRepository implements Dao {

  /**
   * ANSI SQLSTATE for "unique constraint violation", used by PostgreSQL and H2.
   */
  private static final String POSTGRESQL_AND_H2_UNIQUE_VIOLATION_SQL_STATE = "23505";

  /**
   * SQLSTATE for "integrity constraint violation". It covers more than duplicate keys, so
   * {@link #isDuplicateKeySqlException(SQLException)} also checks the vendor error code
   * (Oracle ORA-00001, SQL Server 2627 / 2601).
   */
  private static final String ORACLE_AND_SQL_SERVER_INTEGRITY_VIOLATION_SQL_STATE = "23000";

  /**
   * Oracle ORA-00001 -- unique constraint violated.
   */
  private static final int ORACLE_DUPLICATE_KEY_ERROR_CODE = 1;

  /**
   * SQL Server error 2601 -- duplicate key row in a unique index.
   */
  private static final int SQL_SERVER_DUPLICATE_INDEX_ERROR_CODE = 2601;

  /**
   * SQL Server error 2627 -- duplicate key violating a constraint.
   */
  private static final int SQL_SERVER_DUPLICATE_KEY_ERROR_CODE = 2627;

  private static final Set<Integer> DUPLICATE_KEY_ERROR_CODES = Set.of(
    ORACLE_DUPLICATE_KEY_ERROR_CODE,
    SQL_SERVER_DUPLICATE_INDEX_ERROR_CODE,
    SQL_SERVER_DUPLICATE_KEY_ERROR_CODE);

  /**
   * Returns a dimension for every key. It reads first, inserts only the keys not found, then
   * re-reads. Empty input returns an empty set without touching the database. Duplicate keys
   * collapse through the sets.
   */
  public Set<IssueCountDimension> getOrCreate(DbSession session, Collection<IssueCountDimensionKey> keys) {
    var existing = findByKeys(session, keys);
    var existingKeys = existing.stream().map(IssueCountDimension::key).collect(Collectors.toSet());

    var missing = keys.stream().filter(k -> !existingKeys.contains(k)).collect(Collectors.toSet());
    if (missing.isEmpty()) {
      return existing;
    }

    // Insert the missing keys (retrying once on a duplicate-key collision), then read everything back.
    var mapper = getMapper(session);
    missing.forEach(k -> createIfNotExists(session, mapper, k));

    // Re-reads all keys so the result includes both rows inserted here and rows a concurrent
    // writer created between the first read and the inserts.
    return findByKeys(session, keys);
  }

  private static void createIfNotExists(DbSession session, IssueCountDimensionsMapper mapper, IssueCountDimensionKey key) {
    try {
      mapper.createIfNotExists(key, key.computeHash());
      // Flushing here makes a batched insert fail inside this try. Otherwise a duplicate-key error
      // could surface at a later flush, outside the retry.
      session.flushStatements();
    } catch (RuntimeException firstInsertCollision) {
      // Retry only when the exception carries a DB duplicate-key cause.
      if (!containsDuplicateKeyCause(firstInsertCollision)) {
        // Non-duplicate failures propagate untouched and are never retried.
        throw firstInsertCollision;
      }
      // A single retry only. A second failure propagates with the first collision attached as
      // suppressed.
      try {
        mapper.createIfNotExists(key, key.computeHash());
        session.flushStatements();
      } catch (RuntimeException retryFailure) {
        retryFailure.addSuppressed(firstInsertCollision);
        throw retryFailure;
      }
    }
  }

  private static boolean containsDuplicateKeyCause(RuntimeException exception) {
    // Walks the cause chain because the SQLException is usually wrapped by the persistence layer.
    for (Throwable current = exception; current != null; current = current.getCause()) {
      if (current instanceof SQLException sqlException && isDuplicateKeySqlException(sqlException)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isDuplicateKeySqlException(SQLException sqlException) {
    // Walk the whole getNextException() chain rather than only the head.
    for (SQLException current = sqlException; current != null; current = current.getNextException()) {
      // SQLSTATE 23505 alone is enough. 23000 also needs a listed vendor code: 23000 with code
      // 2627 counts, while 23000 with code 547 does not.
      boolean isPgOrH2Violation = POSTGRESQL_AND_H2_UNIQUE_VIOLATION_SQL_STATE.equals(current.getSQLState());
      boolean isOracleOrMssqlViolation = ORACLE_AND_SQL_SERVER_INTEGRITY_VIOLATION_SQL_STATE.equals(current.getSQLState())
                                         && DUPLICATE_KEY_ERROR_CODES.contains(current.getErrorCode());
      if (isPgOrH2Violation || isOracleOrMssqlViolation) {
        return true;
      }
    }
    return false;
  }

  public Set<IssueCountDimension> findByKeys(DbSession session, Collection<IssueCountDimensionKey> keys) {
    // Skips the query entirely for empty input.
    if (keys.isEmpty()) {
      return Set.of();
    }
    // Keys with equal hashes collapse into a single lookup.
    var hashes = keys.stream().map(IssueCountDimensionKey::computeHash).collect(Collectors.toSet());
    var mapper = getMapper(session);
    // Hashes are queried in partitions; size -> size keeps the default partition size unchanged.
    return DatabaseUtils.executeLargeInputsIntoSet(hashes, mapper::findByHashes, size -> size);
  }

  private static IssueCountDimensionsMapper getMapper(DbSession session) {
    return session.getMapper(IssueCountDimensionsMapper.class);
  }
}
