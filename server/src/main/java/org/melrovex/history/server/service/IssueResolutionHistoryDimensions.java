/*
 * Builds the dimension keys used for issue resolution history. Code scope and rule key are filled
 * with fixed sentinel strings, and null is passed for the first and fifth key fields. It also maps
 * issue type names to IssueType.
 */
package org.melrovex.history.server.service;

import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.model.IssueCountDimensionKey;
import org.melrovex.history.model.IssueType;

final class IssueResolutionHistoryDimensions {

  static final String CODE_SCOPE_SENTINEL = "ISSUE_TTR_OMITTED_CODE_SCOPE";
  static final String RULE_KEY_SENTINEL = "ISSUE_TTR_OMITTED_RULE_KEY";

  private IssueResolutionHistoryDimensions() {
  }

  static IssueCountDimensionKey createKey(String severity, String previousStatus, IssueType issueType, Map<String, String> impacts) {
    return new IssueCountDimensionKey(
      null, CODE_SCOPE_SENTINEL, severity, previousStatus, null, issueType.getDbConstant(), RULE_KEY_SENTINEL, impacts);
  }

  static @Nullable IssueType resolveIssueType(@Nullable String issueTypeName) {
    if (issueTypeName == null) {
      return null;
    }
    // Only these three exact names are recognised; any other name, including one in different
    // case, returns null.
    return switch (issueTypeName) {
      case "CODE_SMELL" -> IssueType.CODE_SMELL;
      case "BUG" -> IssueType.BUG;
      case "VULNERABILITY" -> IssueType.VULNERABILITY;
      default -> null;
    };
  }

}
