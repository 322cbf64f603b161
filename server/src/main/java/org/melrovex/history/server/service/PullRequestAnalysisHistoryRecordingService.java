/*
 * Stores one pull-request analysis observation through insertIfAbsent, within a transaction run by
 * RetryableOrderedBatchWriter.retryTransaction.
 */
package org.melrovex.history.server.service;

import org.melrovex.history.model.PullRequestAnalysisHistory;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.repository.PullRequestAnalysisHistoryRepository;
import org.springframework.stereotype.Service;

@Service
public class PullRequestAnalysisHistoryRecordingService {

  private final HistoryDbClient dbClient;
  private final PullRequestAnalysisHistoryRepository repository;

  public PullRequestAnalysisHistoryRecordingService(HistoryDbClient dbClient,
    PullRequestAnalysisHistoryRepository repository) {
    this.dbClient = dbClient;
    this.repository = repository;
  }

  public void recordAnalysis(PullRequestAnalysisHistory observation) {
    // The callback receives the session opened through dbClient and commits it after the insert,
    // so the write becomes durable inside the callback itself.
    RetryableOrderedBatchWriter.retryTransaction("pr-analysis-history", dbClient::openReadWriteSession, session -> {
      repository.insertIfAbsent(session, observation);
      session.commit();
    });
  }

}
