/*
 * Writes rows in a fixed sort order and reruns the whole unit of work when a SQL failure looks
 * transient. Both write overloads lead to writePhases, which runs writeOnce under
 * executeWithRetry. Each attempt opens a fresh session, fetches the rows again, sorts each phase,
 * writes the rows and commits only when at least one row exists. retryTransaction puts any
 * caller-supplied transaction under the same retry loop. A failure counts as retryable when an
 * SQLException in its cause chain, or in that exception's next-exception chain, has a listed SQL
 * state or vendor error code, or a duplicate-key code under the integrity-violation state.
 */
package org.melrovex.history.server.service;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonar.db.DbSession;

public class RetryableOrderedBatchWriter {
  private static final Logger LOG = LoggerFactory.getLogger(RetryableOrderedBatchWriter.class);
  /**
   * Counts total attempts, so at most two pauses happen before the last failure is rethrown.
   */
  private static final int MAX_BATCH_WRITE_ATTEMPTS = 3;
  private static final long MIN_BATCH_WRITE_RETRY_BACKOFF_MS = 25;
  private static final long MAX_BATCH_WRITE_RETRY_BACKOFF_MS = 100;
  private static final String POSTGRESQL_DEADLOCK_SQL_STATE = "40P01";
  private static final String TRANSACTION_SERIALIZATION_FAILURE_SQL_STATE = "40001";
  private static final String INTEGRITY_CONSTRAINT_VIOLATION_SQL_STATE = "23000";
  private static final int SQL_SERVER_DEADLOCK_ERROR_CODE = 1205;
  private static final int SQL_SERVER_SNAPSHOT_UPDATE_CONFLICT_ERROR_CODE = 3960;
  private static final int ORACLE_DEADLOCK_ERROR_CODE = 60;
  private static final int ORACLE_SERIALIZATION_FAILURE_ERROR_CODE = 8177;
  private static final int ORACLE_DUPLICATE_KEY_ERROR_CODE = 1;
  private static final int SQL_SERVER_DUPLICATE_INDEX_ERROR_CODE = 2601;
  private static final int SQL_SERVER_DUPLICATE_KEY_ERROR_CODE = 2627;
  /**
   * Negative sentinel that makes the logger use the transaction message, which has no row count.
   */
  private static final int UNKNOWN_ROW_COUNT = -1;
  private static final Set<String> RETRYABLE_SQL_STATES = Set.of(
    POSTGRESQL_DEADLOCK_SQL_STATE,
    TRANSACTION_SERIALIZATION_FAILURE_SQL_STATE);
  private static final Set<Integer> RETRYABLE_SQL_ERROR_CODES = Set.of(
    SQL_SERVER_DEADLOCK_ERROR_CODE,
    SQL_SERVER_SNAPSHOT_UPDATE_CONFLICT_ERROR_CODE,
    ORACLE_DEADLOCK_ERROR_CODE,
    ORACLE_SERIALIZATION_FAILURE_ERROR_CODE);
  /**
   * Checked only together with the integrity-violation SQL state, never on its own.
   */
  private static final Set<Integer> DUPLICATE_KEY_ERROR_CODES = Set.of(
    ORACLE_DUPLICATE_KEY_ERROR_CODE,
    SQL_SERVER_DUPLICATE_INDEX_ERROR_CODE,
    SQL_SERVER_DUPLICATE_KEY_ERROR_CODE);

  public <T> void write(
    String operationName,
    Supplier<DbSession> sessionSupplier,
    Collection<T> rows,
    Comparator<T> writeOrder,
    BiConsumer<DbSession, T> rowWriter) {
    // The same collection is returned on every attempt, so a retry sorts and rewrites exactly the
    // same rows.
    Function<DbSession, Collection<T>> rowSupplier = session -> rows;
    write(operationName, sessionSupplier, rowSupplier, writeOrder, rowWriter);
  }

  public <T> void write(
    String operationName,
    Supplier<DbSession> sessionSupplier,
    Function<DbSession, Collection<T>> rowSupplier,
    Comparator<T> writeOrder,
    BiConsumer<DbSession, T> rowWriter) {
    // Wraps the rows as a single phase so this overload shares the phased write path.
    Function<DbSession, List<Collection<T>>> rowPhasesSupplier = session -> List.of(rowSupplier.apply(session));
    writePhases(operationName, sessionSupplier, rowPhasesSupplier, writeOrder, rowWriter);
  }

  public <T> void writeInSession(
    DbSession session,
    Collection<T> rows,
    Comparator<T> writeOrder,
    BiConsumer<DbSession, T> rowWriter) {
    // Writes into the caller's session without retry, commit or close; the caller owns the
    // transaction.
    rows.stream()
      .sorted(writeOrder)
      .forEach(row -> rowWriter.accept(session, row));
  }

  public <T> void writePhases(
    String operationName,
    Supplier<DbSession> sessionSupplier,
    Function<DbSession, List<Collection<T>>> rowPhasesSupplier,
    Comparator<T> writeOrder,
    BiConsumer<DbSession, T> rowWriter) {
    // Mutable holder shared by the lambdas; it is reset to 0 at the start of each attempt, so a
    // failure before counting logs 0 rather than a stale count from an earlier attempt.
    var rowCount = new AtomicInteger();
    executeWithRetry(
      operationName,
      () -> {
        rowCount.set(0);
        writeOnce(sessionSupplier, rowPhasesSupplier, writeOrder, rowWriter, rowCount::set);
      },
      rowCount::get);
  }

  public static void retryTransaction(
    String operationName,
    Supplier<DbSession> sessionSupplier,
    Consumer<DbSession> transaction) {
    executeWithRetry(
      operationName,
      () -> {
        // Each attempt gets its own session, which is closed even when the transaction throws.
        try (var session = sessionSupplier.get()) {
          transaction.accept(session);
        }
      },
      () -> UNKNOWN_ROW_COUNT);
  }

  private static void executeWithRetry(String operationName, Runnable operation, IntSupplier rowCount) {
    RuntimeException lastRetryableFailure = null;
    for (int attempt = 1; attempt <= MAX_BATCH_WRITE_ATTEMPTS; attempt++) {
      try {
        operation.run();
        return;
      } catch (RuntimeException e) {
        // A non-retryable failure is rethrown at once, without logging or waiting.
        if (!isRetryableSqlFailure(e)) {
          throw e;
        }
        lastRetryableFailure = e;
        boolean willRetry = attempt < MAX_BATCH_WRITE_ATTEMPTS;
        logRetryableFailure(operationName, attempt, rowCount.getAsInt(), willRetry, e);
        // If the pause is interrupted, retrying stops and the current failure is rethrown.
        if (willRetry && !sleepBeforeRetry()) {
          throw e;
        }
      }
    }
    // Once every attempt has failed with a retryable error, the failure from the final attempt is
    // the one that propagates.
    if (lastRetryableFailure != null) {
      throw lastRetryableFailure;
    }
    throw new IllegalStateException("Batch write attempts exhausted without a retryable failure");
  }

  private static void logRetryableFailure(String operationName, int attempt, int rowCount, boolean willRetry, RuntimeException failure) {
    if (LOG.isWarnEnabled()) {
      // Only retryTransaction supplies a negative count.
      if (rowCount < 0) {
        LOG.warn(
          "History transaction failed with retryable SQL failure operation={} attempt={} maxAttempts={} willRetry={} reason={}",
          operationName,
          attempt,
          MAX_BATCH_WRITE_ATTEMPTS,
          willRetry,
          failureReason(failure));
      } else {
        LOG.warn(
          "Batch write failed with retryable SQL failure operation={} attempt={} maxAttempts={} rowCount={} willRetry={} reason={}",
          operationName,
          attempt,
          MAX_BATCH_WRITE_ATTEMPTS,
          rowCount,
          willRetry,
          failureReason(failure));
      }
    }
  }

  private static <T> void writeOnce(
    Supplier<DbSession> sessionSupplier,
    Function<DbSession, List<Collection<T>>> rowPhasesSupplier,
    Comparator<T> writeOrder,
    BiConsumer<DbSession, T> rowWriter,
    IntConsumer rowCountConsumer) {
    try (var session = sessionSupplier.get()) {
      List<T> orderedRows = rowPhasesSupplier.apply(session).stream()
        .flatMap(rows -> rows.stream().sorted(writeOrder))
        .toList();
      rowCountConsumer.accept(orderedRows.size());
      // An empty batch returns without committing, and the session is then just closed.
      if (orderedRows.isEmpty()) {
        return;
      }
      orderedRows.forEach(row -> rowWriter.accept(session, row));
      session.commit();
    }
  }

  private static boolean isRetryableSqlFailure(Throwable throwable) {
    // Walks the getCause chain so that SQL errors wrapped by the persistence layer are still
    // recognized.
    for (var current = throwable; current != null; current = current.getCause()) {
      if (current instanceof SQLException sqlException && hasRetryableSqlCondition(sqlException)) {
        return true;
      }
    }
    return false;
  }

  private static boolean hasRetryableSqlCondition(SQLException sqlException) {
    // Follows getNextException, where batch updates can chain additional driver errors.
    for (var current = sqlException; current != null; current = current.getNextException()) {
      if (isRetryableSqlException(current)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isRetryableSqlException(SQLException sqlException) {
    // Because && binds tighter than ||, the last clause needs both the integrity-violation state
    // and a duplicate-key code.
    return RETRYABLE_SQL_STATES.contains(sqlException.getSQLState())
      || RETRYABLE_SQL_ERROR_CODES.contains(sqlException.getErrorCode())
      || INTEGRITY_CONSTRAINT_VIOLATION_SQL_STATE.equals(sqlException.getSQLState())
        && DUPLICATE_KEY_ERROR_CODES.contains(sqlException.getErrorCode());
  }

  private static String failureReason(RuntimeException e) {
    // Falls back to the class name when the exception has no message.
    return e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
  }

  private static boolean sleepBeforeRetry() {
    // The upper bound of nextLong is exclusive, so adding 1 gives a pause between 25 and 100 ms
    // inclusive.
    long backoffMs = ThreadLocalRandom.current().nextLong(MIN_BATCH_WRITE_RETRY_BACKOFF_MS, MAX_BATCH_WRITE_RETRY_BACKOFF_MS + 1);
    try {
      Thread.sleep(backoffMs);
      return true;
    } catch (InterruptedException e) {
      // Restores the interrupt flag, which catching InterruptedException had cleared, so callers
      // can still see the interrupt.
      Thread.currentThread().interrupt();
      return false;
    }
  }
}
