/*
 * One page of branch resolution values for the named statistic.
 */
package org.melrovex.history.model;

import java.util.List;

public record ProjectIssueResolutionResponse(IssueResolutionStatistic statistic,
  List<ProjectIssueResolution> projectIssueResolution, Pagination page) {
}
