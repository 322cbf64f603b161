/*
 * Lists the three figures a resolution listing can be ranked by, each exchanged in JSON as its
 * constant's own name.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The figure a project issue resolution listing ranks projects by.
 */
public enum ProjectIssueResolutionStatistic {

  MTTR("MTTR"),

  RECENT_MTTR("RECENT_MTTR"),

  RESOLVED_ISSUES("RESOLVED_ISSUES");

  private final String value;

  ProjectIssueResolutionStatistic(String value) {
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

  @JsonCreator
  public static ProjectIssueResolutionStatistic fromValue(String value) {
    for (ProjectIssueResolutionStatistic b : ProjectIssueResolutionStatistic.values()) {
      // Exact, case-sensitive match; "mttr" or null finds nothing, and the exception names the
      // rejected value.
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
