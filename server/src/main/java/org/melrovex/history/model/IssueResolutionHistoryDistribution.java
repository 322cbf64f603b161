/*
 * Pairs a slice key with one long resolution figure.
 */
package org.melrovex.history.model;

public record IssueResolutionHistoryDistribution(String key, Long value) {
}
