/*
 * Maps each issue type to the integer constant stored for it, and maps stored constants back,
 * rejecting unknown ones.
 */
package org.melrovex.history.model;

import java.util.Arrays;

/**
 * Issue types with the integer constant stored in the dimension table.
 */
public enum IssueType {
  CODE_SMELL(1),
  BUG(2),
  VULNERABILITY(3),
  SECURITY_HOTSPOT(4);

  private final int dbConstant;

  IssueType(int dbConstant) {
    this.dbConstant = dbConstant;
  }

  public int getDbConstant() {
    return dbConstant;
  }

  /**
   * Scans the four constants; any other integer, 0 included, throws IllegalArgumentException.
   */
  public static IssueType fromDbConstant(int dbConstant) {
    return Arrays.stream(values())
      .filter(type -> type.dbConstant == dbConstant)
      .findFirst()
      .orElseThrow(() -> new IllegalArgumentException("Unknown issue type constant: " + dbConstant));
  }

  /**
   * Non-numeric text fails in Integer.parseInt with a NumberFormatException before the lookup.
   */
  public static IssueType fromDbConstant(String dbConstant) {
    return fromDbConstant(Integer.parseInt(dbConstant));
  }
}
