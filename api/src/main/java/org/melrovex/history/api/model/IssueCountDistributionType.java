/*
 * The dimensions by which an issue count or density history can be split;
 * HistoryModelConverter.toCoreDistribution maps each one to the core IssueCountDistribution
 * constant of the same name.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The dimension an issue count or density history is sliced by.
 */
public enum IssueCountDistributionType {

  TYPE("TYPE"),

  SEVERITY("SEVERITY"),

  STATUS("STATUS"),

  RULE("RULE");

  private final String value;

  IssueCountDistributionType(String value) {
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
   * Matching is exact and case-sensitive: "RULE" gives RULE, while "rule" or null throws
   * IllegalArgumentException.
   */
  @JsonCreator
  public static IssueCountDistributionType fromValue(String value) {
    for (IssueCountDistributionType b : IssueCountDistributionType.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
