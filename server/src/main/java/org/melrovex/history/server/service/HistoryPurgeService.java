package org.melrovex.history.server.service;

import java.time.Instant;

import org.sonar.db.DbSession;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.repository.PullRequestAnalysisHistoryRepository;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Service;

/**
 * Housekeeping of history: purges what is older than a threshold, and deletes the history of one
 * entity. Pull request history is touched only where its components are registered.
 */
@Service
public class HistoryPurgeService {

  private final HistoryDbClient dbClient;
  private final ObjectProvider<PrResolutionHistoryPurgeExtension> prResolutionPurge;
  private final ObjectProvider<PullRequestAnalysisHistoryRepository> prAnalysisRepository;

  public HistoryPurgeService(HistoryDbClient dbClient,
    ObjectProvider<PrResolutionHistoryPurgeExtension> prResolutionPurge,
    ObjectProvider<PullRequestAnalysisHistoryRepository> prAnalysisRepository) {
    this.dbClient = dbClient;
    this.prResolutionPurge = prResolutionPurge;
    this.prAnalysisRepository = prAnalysisRepository;
  }

  /**
   * Deletes history recorded on or before the threshold, and pull request analyses recorded
   * before it.
   */
  public void purgeHistoryOnOrBefore(Instant threshold) {
    try (DbSession session = dbClient.openReadWriteSession()) {
      dbClient.issueCountHistoryRepository().deleteAllHistoryFromOnOrBefore(session, threshold);
      dbClient.measureHistoryRepository().deleteAllHistoryFromOnOrBefore(session, threshold);
      dbClient.issueTtrHistoryRepository().deleteAllHistoryFromOnOrBefore(session, threshold);
      prResolutionPurge.ifAvailable(extension -> extension.purge(session, threshold));
      prAnalysisRepository.ifAvailable(repository -> repository.deleteBefore(session, threshold));
      session.commit();
    }
  }

  /**
   * Deletes every issue count, measure and resolution row of one entity, such as a deleted branch.
   */
  public void deleteHistoryForEntity(String entityId, EntityType entityType) {
    try (DbSession session = dbClient.openReadWriteSession()) {
      dbClient.issueCountHistoryRepository().deleteHistoryForEntity(session, entityId, entityType);
      dbClient.measureHistoryRepository().deleteHistoryForEntity(session, entityId, entityType);
      dbClient.issueTtrHistoryRepository().deleteForEntity(session, entityId, entityType);
      session.commit();
    }
  }

  /**
   * Deletes an organization's pull request analyses, where their components are registered.
   */
  public void deletePullRequestAnalysesForOrganization(String organizationUuid) {
    try (DbSession session = dbClient.openReadWriteSession()) {
      prAnalysisRepository.ifAvailable(repository -> repository.deleteForOrganization(session, organizationUuid));
      session.commit();
    }
  }
}
