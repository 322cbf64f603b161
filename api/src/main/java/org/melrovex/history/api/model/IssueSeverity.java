/*
 * Five severity filters, from INFO to BLOCKER. HistoryModelConverter.toCoreSeverities maps each by
 * name onto IssueCountSeverity.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Issue severities a history can be filtered by.
 */
public enum IssueSeverity {

  INFO("INFO"),

  LOW("LOW"),

  MEDIUM("MEDIUM"),

  HIGH("HIGH"),

  BLOCKER("BLOCKER");

  private final String value;

  IssueSeverity(String value) {
    this.value = value;
  }

  @JsonValue
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

  /**
   * Exact, case-sensitive lookup: "HIGH" gives HIGH, and an unknown string or null throws
   * IllegalArgumentException.
   */
  @JsonCreator
  public static IssueSeverity fromValue(String value) {
    for (IssueSeverity b : IssueSeverity.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
