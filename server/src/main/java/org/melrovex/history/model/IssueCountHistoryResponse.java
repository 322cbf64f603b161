/*
 * Wraps the list of issue count history points for one request.
 */
package org.melrovex.history.model;

import java.util.List;

public record IssueCountHistoryResponse(List<IssueCountHistoryPoint> issueCountHistory) {
}
