package org.melrovex.history.model;

/**
 * Turns the severity part of an impact ("QUALITY:SEVERITY") into the primitive stored for it.
 */
public final class SoftwareQualityRatings {

  private SoftwareQualityRatings() {
  }

  public static int toRating(String severity) {
    try {
      return IssueCountSeverity.valueOf(severity).getPrimitive();
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("Invalid impact severity '%s'".formatted(severity), e);
    }
  }
}
