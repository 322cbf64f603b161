/*
 * One page of branch issue counts, plus how many projects are hidden.
 */
package org.melrovex.history.model;

import java.util.List;

public record ProjectIssueCountsResponse(int hiddenProjectCount, List<ProjectIssueCount> projectIssueCounts,
  Pagination page) {
}
