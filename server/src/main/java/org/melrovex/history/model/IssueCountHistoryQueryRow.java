package org.melrovex.history.model;

import java.time.Instant;

/**
 * One count of a dimension (a slice value, or the whole when unsliced) at a time.
 */
public record IssueCountHistoryQueryRow(Instant recordedAt, String dimension, int value) {
}
