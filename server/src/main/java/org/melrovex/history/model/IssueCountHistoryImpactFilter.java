/*
 * Immutable pair of a software quality name and an integer rating.
 */
package org.melrovex.history.model;

public record IssueCountHistoryImpactFilter(String softwareQuality, int rating) {
}
