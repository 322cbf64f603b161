package org.melrovex.history.model;

/**
 * The dimension a history can be sliced by.
 */
public enum IssueCountDistribution {
  TYPE,
  SEVERITY,
  STATUS,
  RULE
}
