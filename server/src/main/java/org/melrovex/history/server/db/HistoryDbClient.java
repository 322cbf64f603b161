/*
 * Gives history code one entry point for opening database sessions and for reaching five history
 * repositories. The autowired constructor picks each repository out of the injected Dao collection
 * by type, and the other constructor takes them directly. The session methods hand straight
 * through to DBSessions, so read-write, batch and read-only sessions behave exactly as the
 * platform defines them.
 */
package org.melrovex.history.server.db;

import java.util.Collection;

import org.sonar.db.DBSessions;
import org.sonar.db.Dao;
import org.sonar.db.DbSession;
import org.sonar.db.MyBatis;
import org.sonar.db.ReaderDbSession;
import org.melrovex.history.server.db.repository.IssueCountDimensionsRepository;
import org.melrovex.history.server.db.repository.IssueCountHistoryRepository;
import org.melrovex.history.server.db.repository.IssueTtrHistoryRepository;
import org.melrovex.history.server.db.repository.MeasureHistoryRepository;
import org.melrovex.history.server.db.repository.MeasureKeyMappingRepository;
import org.springframework.beans.factory.annotation.Autowired;

public class HistoryDbClient {

  private final DBSessions dbSessions;
  private final IssueCountDimensionsRepository issueCountDimensionsRepository;
  private final IssueCountHistoryRepository issueCountHistoryRepository;
  private final IssueTtrHistoryRepository issueTtrHistoryRepository;
  private final MeasureHistoryRepository measureHistoryRepository;
  private final MeasureKeyMappingRepository measureKeyMappingRepository;

  /**
   * Stores the given repositories as they are, with no null checks.
   */
  public HistoryDbClient(
    DBSessions dbSessions,
    IssueCountDimensionsRepository issueCountDimensionsRepository,
    IssueCountHistoryRepository issueCountHistoryRepository,
    IssueTtrHistoryRepository issueTtrHistoryRepository,
    MeasureHistoryRepository measureHistoryRepository,
    MeasureKeyMappingRepository measureKeyMappingRepository) {
    this.dbSessions = dbSessions;
    this.issueCountDimensionsRepository = issueCountDimensionsRepository;
    this.issueCountHistoryRepository = issueCountHistoryRepository;
    this.issueTtrHistoryRepository = issueTtrHistoryRepository;
    this.measureHistoryRepository = measureHistoryRepository;
    this.measureKeyMappingRepository = measureKeyMappingRepository;
  }

  /**
   * Each repository is looked up by type in the injected collection. A type that is missing
   * becomes null, and its accessor then returns null.
   */
  @Autowired
  public HistoryDbClient(MyBatis myBatis, DBSessions dbSessions, Collection<Dao> daos) {
    this(
      dbSessions,
      getDao(daos, IssueCountDimensionsRepository.class),
      getDao(daos, IssueCountHistoryRepository.class),
      getDao(daos, IssueTtrHistoryRepository.class),
      getDao(daos, MeasureHistoryRepository.class),
      getDao(daos, MeasureKeyMappingRepository.class));
  }

  /**
   * The caller owns the returned session and is responsible for closing it. The same holds for the
   * two methods below.
   */
  public DbSession openReadWriteSession() {
    return dbSessions.openReadWriteSession();
  }

  /**
   * Opens a read-write session in batch mode.
   */
  public DbSession openReadWriteSessionWithBatchMode() {
    return dbSessions.openReadWriteSessionWithBatchMode();
  }

  public ReaderDbSession openReadOnlySession() {
    return dbSessions.openReadOnlySession();
  }

  public IssueCountHistoryRepository issueCountHistoryRepository() {
    return issueCountHistoryRepository;
  }

  public IssueTtrHistoryRepository issueTtrHistoryRepository() {
    return issueTtrHistoryRepository;
  }

  public IssueCountDimensionsRepository issueCountDimensionsRepository() {
    return issueCountDimensionsRepository;
  }

  public MeasureHistoryRepository measureHistoryRepository() {
    return measureHistoryRepository;
  }

  public MeasureKeyMappingRepository measureKeyMappingRepository() {
    return measureKeyMappingRepository;
  }

  /**
   * Returns the first element that is an instance of daoClass, a subclass included, so when
   * several match, the collection's iteration order decides. Returns null when nothing matches.
   */
  private static <T extends Dao> T getDao(Collection<Dao> daos, Class<T> daoClass) {
    return daos.stream()
      .filter(daoClass::isInstance)
      .map(daoClass::cast)
      .findFirst()
      .orElse(null);
  }
}
