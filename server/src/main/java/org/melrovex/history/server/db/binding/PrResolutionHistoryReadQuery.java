/*
 * Adapts a model pull request resolution query into the values a mapper reads. It converts dates
 * to epoch milliseconds, defaults slicing to "ALL", and turns severity, issue type and impact
 * names into database integers. Each list getter returns null when its source list is null, and
 * returns an empty list when no entry matches. A name that is not an enum constant makes valueOf
 * throw IllegalArgumentException.
 */
package org.melrovex.history.server.db.binding;

import java.util.List;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.IssueCountSeverity;
import org.melrovex.history.model.IssueType;
import org.melrovex.history.model.PrResolutionHistoryQuery;

public record PrResolutionHistoryReadQuery(
  PrResolutionHistoryQuery query,
  ColumnEntityType organizationType,
  ColumnEntityType branchType) {

  public PrResolutionHistoryReadQuery(PrResolutionHistoryQuery query) {
    // The organization and branch entity types are fixed here, so mappers receive them as bound
    // parameters.
    this(query, new ColumnEntityType(EntityType.ORGANIZATION), new ColumnEntityType(EntityType.PROJECT_BRANCH));
  }

  public ColumnEntityId organizationId() {
    return new ColumnEntityId(query.organizationId());
  }

  public long startEpoch() {
    return query.startDate().toEpochMilli();
  }

  public long endEpoch() {
    return query.endDate().toEpochMilli();
  }

  public String sliceBy() {
    // A missing slice falls back to "ALL".
    return query.sliceBy() == null ? "ALL" : query.sliceBy();
  }

  @Nullable
  public List<Integer> severities() {
    // Each severity name is mapped to IssueCountSeverity's primitive value.
    return query.severities() == null ? null
      : query.severities().stream()
        .map(value -> IssueCountSeverity.valueOf(value).getPrimitive())
        .toList();
  }

  @Nullable
  public List<Integer> issueTypes() {
    // Each issue type name is mapped to its database constant.
    return query.issueTypes() == null ? null
      : query.issueTypes().stream()
        .map(value -> IssueType.valueOf(value).getDbConstant())
        .toList();
  }

  @Nullable
  public List<Integer> maintainability() {
    return ratings("MAINTAINABILITY");
  }

  @Nullable
  public List<Integer> reliability() {
    return ratings("RELIABILITY");
  }

  @Nullable
  public List<Integer> security() {
    return ratings("SECURITY");
  }

  /**
   * Entries have the form "QUALITY:SEVERITY". The prefix test includes the colon, so "SECURITY"
   * does not match a longer quality name. The text after the first colon is mapped as a severity.
   * For example, with impacts ["RELIABILITY:X", "SECURITY:Y"], reliability() returns [primitive of
   * X] and maintainability() returns an empty list.
   */
  private @Nullable List<Integer> ratings(String quality) {
    return query.impacts() == null ? null
      : query.impacts().stream()
        .filter(value -> value.startsWith(quality + ":"))
        .map(value -> IssueCountSeverity.valueOf(value.substring(value.indexOf(':') + 1)).getPrimitive())
        .toList();
  }
}
