/*
 * Issue statuses that a count can be filtered by, five in all. Jackson writes each as its value
 * string, which equals its constant name.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Issue statuses a count can be filtered by.
 */
public enum IssueCountStatus {

  OPEN("OPEN"),

  CONFIRMED("CONFIRMED"),

  REOPENED("REOPENED"),

  ACCEPTED("ACCEPTED"),

  FALSE_POSITIVE("FALSE_POSITIVE");

  private final String value;

  IssueCountStatus(String value) {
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
   * Exact, case-sensitive lookup: "OPEN" gives OPEN, and any other text or null throws
   * IllegalArgumentException.
   */
  @JsonCreator
  public static IssueCountStatus fromValue(String value) {
    for (IssueCountStatus b : IssueCountStatus.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
