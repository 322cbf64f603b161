/*
 * A branch id with the issue count read back for it.
 */
package org.melrovex.history.model;

public record ProjectIssueCountRow(String branchId, Long issueCount) {
}
