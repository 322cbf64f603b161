/*
 * Wraps the list of issue density history points for one request.
 */
package org.melrovex.history.model;

import java.util.List;

public record IssueDensityHistoryResponse(List<IssueDensityHistoryPoint> issueDensityHistory) {
}
