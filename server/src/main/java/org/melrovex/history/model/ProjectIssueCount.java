/*
 * One branch's issue count in a listing, with an optional reference count that may be null.
 */
package org.melrovex.history.model;

import org.jspecify.annotations.Nullable;

public record ProjectIssueCount(
  String branchId,
  String projectName,
  String projectKey,
  String branchName,
  long issueCount,
  @Nullable Long referenceIssueCount) {
}
