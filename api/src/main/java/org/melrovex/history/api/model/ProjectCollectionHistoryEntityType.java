/*
 * Names the two collection kinds a listing can be limited to, each written to and read from JSON
 * as its own upper-case string.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The collections a project listing can be limited to.
 */
public enum ProjectCollectionHistoryEntityType {

  PORTFOLIO("PORTFOLIO"),

  APPLICATION("APPLICATION");

  private final String value;

  ProjectCollectionHistoryEntityType(String value) {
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
  public static ProjectCollectionHistoryEntityType fromValue(String value) {
    for (ProjectCollectionHistoryEntityType b : ProjectCollectionHistoryEntityType.values()) {
      // Matching is exact and case-sensitive, so "portfolio" or a null value finds no constant and
      // ends in the exception below.
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
