/*
 * The dimensions by which an issue resolution history can be split, the same four names as for
 * counts; HistoryModelConverter.toCoreSliceBy maps them to IssueCountDistribution.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The dimension an issue resolution history is sliced by.
 */
public enum IssueResolutionSliceBy {

  TYPE("TYPE"),

  SEVERITY("SEVERITY"),

  STATUS("STATUS"),

  RULE("RULE");

  private final String value;

  IssueResolutionSliceBy(String value) {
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
   * Exact, case-sensitive match on the value string: "STATUS" gives STATUS, and anything else,
   * null included, throws IllegalArgumentException.
   */
  @JsonCreator
  public static IssueResolutionSliceBy fromValue(String value) {
    for (IssueResolutionSliceBy b : IssueResolutionSliceBy.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
