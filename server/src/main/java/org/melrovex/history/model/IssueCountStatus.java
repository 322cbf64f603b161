package org.melrovex.history.model;

/**
 * Issue statuses in display order; the value is what the dimension table stores.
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

  public String getValue() {
    return value;
  }
}
