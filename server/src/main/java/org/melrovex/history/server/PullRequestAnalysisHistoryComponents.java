/*
 * Three class lists for pull request analysis history, all starting with the same MyBatis
 * extension and repository. recordingComponents adds the recording service, queryComponents adds
 * the query service, and components holds both services, so each class appears in it once.
 */
package org.melrovex.history.server;

import java.util.List;

import org.melrovex.history.server.db.PullRequestAnalysisHistoryMyBatisConfExtension;
import org.melrovex.history.server.db.repository.PullRequestAnalysisHistoryRepository;
import org.melrovex.history.server.service.PullRequestAnalysisHistoryRecordingService;
import org.melrovex.history.server.service.PullRequestAnalysisHistoryService;

public final class PullRequestAnalysisHistoryComponents {

  private PullRequestAnalysisHistoryComponents() {
  }

  /**
   * Recording set without PullRequestAnalysisHistoryService.
   */
  public static List<Class<?>> recordingComponents() {
    return List.of(
      PullRequestAnalysisHistoryMyBatisConfExtension.class,
      PullRequestAnalysisHistoryRepository.class,
      PullRequestAnalysisHistoryRecordingService.class);
  }

  public static List<Class<?>> components() {
    return List.of(
      PullRequestAnalysisHistoryMyBatisConfExtension.class,
      PullRequestAnalysisHistoryRepository.class,
      PullRequestAnalysisHistoryRecordingService.class,
      PullRequestAnalysisHistoryService.class);
  }

  /**
   * Query set without PullRequestAnalysisHistoryRecordingService.
   */
  public static List<Class<?>> queryComponents() {
    return List.of(
      PullRequestAnalysisHistoryMyBatisConfExtension.class,
      PullRequestAnalysisHistoryRepository.class,
      PullRequestAnalysisHistoryService.class);
  }
}
