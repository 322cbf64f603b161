/*
 * Pairs a stored dimension id with its key. The extra constructor rebuilds the key from stored
 * columns and parses the impacts text.
 */
package org.melrovex.history.model;

import org.jspecify.annotations.Nullable;

public record IssueCountDimension(Integer id, IssueCountDimensionKey key) {

  /**
   * Builds a dimension from its stored columns.
   */
  public IssueCountDimension(Integer id, @Nullable String cleanCodeAttribute, @Nullable String codeScope,
    @Nullable String severity, @Nullable String status, @Nullable String resolution, @Nullable Integer issueType,
    @Nullable String ruleKey, @Nullable String impacts) {
    // Impacts text must be in the form impactsText writes. Null or empty text gives no impacts.
    this(id, new IssueCountDimensionKey(cleanCodeAttribute, codeScope, severity, status, resolution, issueType, ruleKey,
      IssueCountDimensionKey.parseImpacts(impacts)));
  }
}
