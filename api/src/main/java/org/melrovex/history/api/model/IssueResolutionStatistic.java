/*
 * The three statistics a resolution history can report. HistoryModelConverter maps them by name to
 * the core enum and back again for the response.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The figure an issue resolution history reports per day.
 */
public enum IssueResolutionStatistic {

  MTTR("MTTR"),

  RECENT_MTTR("RECENT_MTTR"),

  RESOLVED_ISSUES("RESOLVED_ISSUES");

  private final String value;

  IssueResolutionStatistic(String value) {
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
   * Exact, case-sensitive match: "MTTR" gives MTTR, and "mttr" or null throws
   * IllegalArgumentException.
   */
  @JsonCreator
  public static IssueResolutionStatistic fromValue(String value) {
    for (IssueResolutionStatistic b : IssueResolutionStatistic.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
