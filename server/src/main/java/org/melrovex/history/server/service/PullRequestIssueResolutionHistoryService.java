/*
 * Answers pull request issue resolution history queries. It opens a read-only session, wraps the
 * query in a repository read query, and builds the response from the query and the repository
 * result.
 */
package org.melrovex.history.server.service;

import org.sonar.db.ReaderDbSession;
import org.melrovex.history.model.PrResolutionHistoryQuery;
import org.melrovex.history.model.PrResolutionHistoryResponse;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.binding.PrResolutionHistoryReadQuery;
import org.melrovex.history.server.db.repository.PrResolutionHistoryRepository;
import org.springframework.stereotype.Service;

@Service
public class PullRequestIssueResolutionHistoryService {
  private final HistoryDbClient dbClient;
  private final PrResolutionHistoryRepository repository;

  public PullRequestIssueResolutionHistoryService(HistoryDbClient dbClient, PrResolutionHistoryRepository repository) {
    this.dbClient = dbClient;
    this.repository = repository;
  }

  public PrResolutionHistoryResponse queryResolutionHistory(PrResolutionHistoryQuery query) {
    try (ReaderDbSession session = dbClient.openReadOnlySession()) {
      // The response is built inside the try block, so the session is still open while
      // PrResolutionHistoryResponses.create runs.
      return PrResolutionHistoryResponses.create(query, repository.queryResolutionHistory(session, new PrResolutionHistoryReadQuery(query)));
    }
  }
}
