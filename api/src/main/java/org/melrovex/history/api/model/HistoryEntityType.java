package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The entity types a history can be asked for; PROJECT stands for the project's main branch.
 */
public enum HistoryEntityType {

  PROJECT("PROJECT"),

  PORTFOLIO("PORTFOLIO"),

  APPLICATION("APPLICATION");

  private final String value;

  HistoryEntityType(String value) {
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
  public static HistoryEntityType fromValue(String value) {
    for (HistoryEntityType b : HistoryEntityType.values()) {
      if (b.value.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
