/*
 * Fifteen combined filters, one for each pair of CODE_SMELL, BUG or VULNERABILITY with each of the
 * five severities INFO to BLOCKER. SECURITY_HOTSPOT has no combined constant.
 * HistoryModelConverter.toCoreIssueTypeSeverities maps each by name onto the core enum.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * An issue type and a severity together, named TYPE_SEVERITY.
 */
public enum IssueTypeSeverity {

  CODE_SMELL_INFO("CODE_SMELL_INFO"),

  CODE_SMELL_LOW("CODE_SMELL_LOW"),

  CODE_SMELL_MEDIUM("CODE_SMELL_MEDIUM"),

  CODE_SMELL_HIGH("CODE_SMELL_HIGH"),

  CODE_SMELL_BLOCKER("CODE_SMELL_BLOCKER"),

  BUG_INFO("BUG_INFO"),

  BUG_LOW("BUG_LOW"),

  BUG_MEDIUM("BUG_MEDIUM"),

  BUG_HIGH("BUG_HIGH"),

  BUG_BLOCKER("BUG_BLOCKER"),

  VULNERABILITY_INFO("VULNERABILITY_INFO"),

  VULNERABILITY_LOW("VULNERABILITY_LOW"),

  VULNERABILITY_MEDIUM("VULNERABILITY_MEDIUM"),

  VULNERABILITY_HIGH("VULNERABILITY_HIGH"),

  VULNERABILITY_BLOCKER("VULNERABILITY_BLOCKER");

  private final String value;

  IssueTypeSeverity(String value) {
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
   * Only the full combined string matches: "BUG_HIGH" gives BUG_HIGH, while "BUG" alone,
   * "bug_high" or null throws IllegalArgumentException.
   */
  @JsonCreator
  public static IssueTypeSeverity fromValue(String value) {
    for (IssueTypeSeverity b : IssueTypeSeverity.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
