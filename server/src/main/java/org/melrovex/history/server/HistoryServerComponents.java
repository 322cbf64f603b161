/*
 * Lists the component classes the history server registers, grouped into a recording set and a
 * query set that both start with the same persistence classes. recordingComponents and
 * queryComponents each put PERSISTENCE_COMPONENTS in front of their own services. components()
 * merges the two sets without repeats. webComponents and computeEngineComponents simply return the
 * query and recording sets. The two pull request resolution lists stand apart and appear in no
 * other list here.
 */
package org.melrovex.history.server;

import java.util.List;
import java.util.stream.Stream;

import org.melrovex.history.server.db.HistoryDbClient;
import org.melrovex.history.server.db.repository.IssueCountDimensionsRepository;
import org.melrovex.history.server.db.repository.IssueCountHistoryRepository;
import org.melrovex.history.server.db.repository.IssueTtrHistoryRepository;
import org.melrovex.history.server.db.repository.MeasureHistoryRepository;
import org.melrovex.history.server.db.repository.MeasureKeyMappingRepository;
import org.melrovex.history.server.db.repository.PrResolutionHistoryRepository;
import org.melrovex.history.server.service.HistoryPurgeService;
import org.melrovex.history.server.service.IssueCountHistoryRecordingService;
import org.melrovex.history.server.service.IssueCountHistoryService;
import org.melrovex.history.server.service.IssueResolutionHistoryRecordingService;
import org.melrovex.history.server.service.IssueTtrHistoryRecordingService;
import org.melrovex.history.server.service.IssueTtrHistoryService;
import org.melrovex.history.server.service.MeasuresHistoryRecordingService;
import org.melrovex.history.server.service.MeasuresHistoryService;
import org.melrovex.history.server.service.PrResolutionHistoryPurgeExtension;
import org.melrovex.history.server.service.PrResolutionHistoryRecordingService;
import org.melrovex.history.server.service.ProjectIssueCountsService;
import org.melrovex.history.server.service.ProjectIssueResolutionService;
import org.melrovex.history.server.service.ProjectMeasureHistoryMetricKeyProvider;
import org.melrovex.history.server.service.ProjectMeasuresService;
import org.melrovex.history.server.service.PullRequestIssueResolutionHistoryService;
import org.melrovex.history.server.service.RetryableOrderedBatchWriter;

import static java.util.function.Predicate.not;

public class HistoryServerComponents {

  /**
   * Shared persistence classes, placed first in both the recording and the query lists, so a class
   * added here joins every combined set.
   */
  private static final List<Class<?>> PERSISTENCE_COMPONENTS = List.of(
    HistoryDbClient.class,
    IssueCountDimensionsRepository.class,
    IssueCountHistoryRepository.class,
    IssueTtrHistoryRepository.class,
    MeasureHistoryRepository.class,
    MeasureKeyMappingRepository.class);

  private HistoryServerComponents() {
  }

  public static List<Class<?>> recordingComponents() {
    // Persistence classes come first and the recording services follow; toList returns an
    // unmodifiable list.
    return Stream.concat(
      PERSISTENCE_COMPONENTS.stream(),
      Stream.of(
        IssueCountHistoryRecordingService.class,
        IssueTtrHistoryRecordingService.class,
        MeasuresHistoryRecordingService.class,
        ProjectMeasureHistoryMetricKeyProvider.class,
        RetryableOrderedBatchWriter.class,
        HistoryPurgeService.class))
      .toList();
  }

  /**
   * Both pull request lists contain PrResolutionHistoryRepository, so a caller that registers both
   * lists gets that class twice unless it drops the repeat.
   */
  public static List<Class<?>> pullRequestResolutionQueryComponents() {
    return List.of(
      PrResolutionHistoryRepository.class,
      PullRequestIssueResolutionHistoryService.class);
  }

  public static List<Class<?>> pullRequestResolutionComponents() {
    return List.of(
      PrResolutionHistoryRepository.class,
      PrResolutionHistoryRecordingService.class,
      IssueResolutionHistoryRecordingService.class,
      PrResolutionHistoryPurgeExtension.class);
  }

  /**
   * This query set also carries IssueTtrHistoryRecordingService and RetryableOrderedBatchWriter,
   * which appear in the recording set as well.
   */
  public static List<Class<?>> queryComponents() {
    return Stream.concat(
      PERSISTENCE_COMPONENTS.stream(),
      Stream.of(
        IssueCountHistoryService.class,
        IssueTtrHistoryService.class,
        MeasuresHistoryService.class,
        ProjectIssueCountsService.class,
        ProjectIssueResolutionService.class,
        ProjectMeasuresService.class,
        IssueTtrHistoryRecordingService.class,
        RetryableOrderedBatchWriter.class))
      .toList();
  }

  /**
   * Web owns read/query responsibilities.
   */
  public static List<Class<?>> webComponents() {
    return queryComponents();
  }

  /**
   * CE owns recording and housekeeping services, together with the
   * persistence beans and metric-key provider.
   */
  public static List<Class<?>> computeEngineComponents() {
    return recordingComponents();
  }

  public static List<Class<?>> components() {
    // Computed once so the filter below tests against a single list instance.
    var recordingComponents = recordingComponents();
    // The recording classes keep their order, followed by the query classes not already present.
    // For example, the six persistence classes and RetryableOrderedBatchWriter appear in both sets
    // but are kept only once, at their recording positions.
    return Stream.concat(
      recordingComponents.stream(),
      queryComponents().stream()
        .filter(not(recordingComponents::contains)))
      .toList();
  }

}
