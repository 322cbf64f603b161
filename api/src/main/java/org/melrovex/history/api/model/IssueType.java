/*
 * Four issue type filters, SECURITY_HOTSPOT among them. HistoryModelConverter.toCoreIssueTypes
 * maps each by name onto the core IssueType.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Issue types a history can be filtered by.
 */
public enum IssueType {

  CODE_SMELL("CODE_SMELL"),

  BUG("BUG"),

  VULNERABILITY("VULNERABILITY"),

  SECURITY_HOTSPOT("SECURITY_HOTSPOT");

  private final String value;

  IssueType(String value) {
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
   * Exact, case-sensitive lookup: "BUG" gives BUG, and unknown text or null throws
   * IllegalArgumentException.
   */
  @JsonCreator
  public static IssueType fromValue(String value) {
    for (IssueType b : IssueType.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
