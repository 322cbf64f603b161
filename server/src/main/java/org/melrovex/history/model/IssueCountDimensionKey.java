package org.melrovex.history.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

/**
 * The values an issue count or resolution row is split by. Impacts map a software quality to a
 * severity name.
 */
public record IssueCountDimensionKey(
  @Nullable String cleanCodeAttribute,
  @Nullable String codeScope,
  @Nullable String severity,
  @Nullable String status,
  @Nullable String resolution,
  @Nullable Integer issueType,
  @Nullable String ruleKey,
  Map<String, String> impacts) {

  public IssueCountDimensionKey {
    impacts = impacts == null ? Map.of() : Map.copyOf(impacts);
  }

  /**
   * Reads the impacts back from their stored text, as written by impactsText().
   */
  public static Map<String, String> parseImpacts(@Nullable String impactsText) {
    if (impactsText == null || impactsText.isEmpty()) {
      return Map.of();
    }
    return Arrays.stream(impactsText.split(";"))
      .map(impact -> impact.split(":", 2))
      .collect(Collectors.toMap(parts -> parts[0], parts -> parts[1]));
  }

  /**
   * Impacts as "QUALITY:SEVERITY" pairs sorted by quality and joined by ';'.
   */
  public String impactsText() {
    return new TreeMap<>(impacts).entrySet().stream()
      .map(entry -> entry.getKey() + ":" + entry.getValue())
      .collect(Collectors.joining(";"));
  }

  /**
   * The severity primitive, or 0 when the severity is missing or unknown.
   */
  public int severityPrimitive() {
    return primitiveOf(severity);
  }

  public int maintainabilitySeverity() {
    return primitiveOf(impacts.get("MAINTAINABILITY"));
  }

  public int reliabilitySeverity() {
    return primitiveOf(impacts.get("RELIABILITY"));
  }

  public int securitySeverity() {
    return primitiveOf(impacts.get("SECURITY"));
  }

  /**
   * SHA-256 of every field, so equal keys share one stored dimension.
   */
  public String computeHash() {
    String text = String.join("|",
      Objects.toString(cleanCodeAttribute), Objects.toString(codeScope), Objects.toString(severity),
      Objects.toString(status), Objects.toString(resolution), Objects.toString(issueType),
      Objects.toString(ruleKey), impactsText());
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
      return HexFormat.of().formatHex(digest);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static int primitiveOf(@Nullable String severityName) {
    return Arrays.stream(IssueCountSeverity.values())
      .filter(value -> value.getName().equals(severityName))
      .mapToInt(IssueCountSeverity::getPrimitive)
      .findFirst()
      .orElse(0);
  }
}
