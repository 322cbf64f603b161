/*
 * One resolution figure read back for a date and a dimension string.
 */
package org.melrovex.history.model;

import java.time.Instant;

public record IssueResolutionHistoryQueryRow(Instant date, String dimension, Long value) {
}
