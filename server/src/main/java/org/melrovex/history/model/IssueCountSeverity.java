/*
 * Maps each severity to the integer stored for it, and maps stored integers back, rejecting
 * unknown ones.
 */
package org.melrovex.history.model;

import java.util.Arrays;

/**
 * Severities with the primitive stored in the dimension table. 0 stands for no known severity.
 */
public enum IssueCountSeverity {
  INFO(1),
  LOW(2),
  MEDIUM(3),
  HIGH(4),
  BLOCKER(5);

  private final int primitive;

  IssueCountSeverity(int primitive) {
    this.primitive = primitive;
  }

  public int getPrimitive() {
    return primitive;
  }

  public String getName() {
    return name();
  }

  /**
   * Scans the five constants in turn. 0, the no-known-severity value, and any value outside 1 to 5
   * throw IllegalArgumentException.
   */
  public static IssueCountSeverity fromPrimitive(int primitive) {
    return Arrays.stream(values())
      .filter(severity -> severity.primitive == primitive)
      .findFirst()
      .orElseThrow(() -> new IllegalArgumentException("Unknown severity primitive: " + primitive));
  }

  /**
   * Non-numeric text fails in Integer.parseInt with a NumberFormatException before any lookup
   * happens.
   */
  public static IssueCountSeverity fromPrimitive(String primitive) {
    return fromPrimitive(Integer.parseInt(primitive));
  }
}
