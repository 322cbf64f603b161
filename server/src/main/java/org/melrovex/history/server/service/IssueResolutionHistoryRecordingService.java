/*
 * Records fixed issues into resolution history. Issues are split by branch type: non-pull-request
 * issues go to the TTR recorder and pull request issues to the PR recorder. Both writes happen in
 * one batch-mode session passed to RetryableOrderedBatchWriter.retryTransaction.
 */
package org.melrovex.history.server.service;

import java.util.Collection;
import java.util.List;

import org.sonar.db.DbSession;
import org.melrovex.history.model.BranchType;
import org.melrovex.history.model.FixedIssueForHistory;
import org.melrovex.history.server.db.HistoryDbClient;
import org.springframework.stereotype.Service;

@Service
public class IssueResolutionHistoryRecordingService {

  private final HistoryDbClient dbClient;
  private final IssueTtrHistoryRecordingService ttrRecorder;
  private final PrResolutionHistoryRecordingService prRecorder;

  public IssueResolutionHistoryRecordingService(HistoryDbClient dbClient,
    IssueTtrHistoryRecordingService ttrRecorder,
    PrResolutionHistoryRecordingService prRecorder) {
    this.dbClient = dbClient;
    this.ttrRecorder = ttrRecorder;
    this.prRecorder = prRecorder;
  }

  public void recordFixedIssues(Collection<FixedIssueForHistory> issues) {
    // An empty collection returns before any session is opened.
    if (issues.isEmpty()) {
      return;
    }
    // Branch issues and pull request issues are recorded by separate writers in the same transaction
    List<FixedIssueForHistory> branchIssues = issues.stream()
        .filter(issue -> issue.branchType() != BranchType.PULL_REQUEST)
        .toList();
    List<FixedIssueForHistory> prIssues = issues.stream()
        .filter(issue -> issue.branchType() == BranchType.PULL_REQUEST)
        .toList();
    // Both recorders are called even when their list is empty, and commit runs only after both
    // return, so a failure in either one means nothing is committed.
    RetryableOrderedBatchWriter.retryTransaction("issue-resolution-history",
      dbClient::openReadWriteSessionWithBatchMode, session -> {
        ttrRecorder.recordFixedIssues(session, branchIssues);
        prRecorder.recordFixedIssues(session, prIssues);
        session.commit();
      });
  }
}
