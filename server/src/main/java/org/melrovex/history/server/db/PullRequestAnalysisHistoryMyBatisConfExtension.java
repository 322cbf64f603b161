/*
 * Registers PullRequestAnalysisHistoryMapper as the only mapper class, and relies on the interface
 * defaults for anything else.
 */
package org.melrovex.history.server.db;

import java.util.stream.Stream;

import org.sonar.db.BaseMyBatisConfExtension;
import org.melrovex.history.server.db.mapper.PullRequestAnalysisHistoryMapper;

public class PullRequestAnalysisHistoryMyBatisConfExtension implements BaseMyBatisConfExtension {
  @Override
  public Stream<Class<?>> getMapperClasses() {
    return Stream.of(PullRequestAnalysisHistoryMapper.class);
  }
}
