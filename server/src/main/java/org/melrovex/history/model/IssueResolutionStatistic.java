/*
 * Names the resolution figures that a project resolution listing reports.
 */
package org.melrovex.history.model;

public enum IssueResolutionStatistic {
  MTTR,
  RECENT_MTTR,
  RESOLVED_ISSUES
}
