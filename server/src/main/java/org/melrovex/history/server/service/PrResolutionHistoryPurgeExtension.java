package org.melrovex.history.server.service;

import java.time.Instant;

import org.sonar.db.DbSession;
import org.melrovex.history.server.db.repository.PrResolutionHistoryRepository;

/**
 * Lets the history purge also clear pull request resolution history, where those components are
 * registered.
 */
public class PrResolutionHistoryPurgeExtension {

  private final PrResolutionHistoryRepository repository;

  public PrResolutionHistoryPurgeExtension(PrResolutionHistoryRepository repository) {
    this.repository = repository;
  }

  /**
   * Inclusive: rows recorded at the threshold are deleted too.
   */
  public void purge(DbSession session, Instant thresholdInclusive) {
    repository.deleteAllHistoryFromOnOrBefore(session, thresholdInclusive);
  }
}
