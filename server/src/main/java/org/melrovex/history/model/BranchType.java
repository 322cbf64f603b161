/*
 * The two kinds of branch a fixed issue can come from, as FixedIssueForHistory records.
 */
package org.melrovex.history.model;

public enum BranchType {
  BRANCH,
  PULL_REQUEST
}
