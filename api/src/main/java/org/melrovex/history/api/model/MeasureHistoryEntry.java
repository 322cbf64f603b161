/*
 * Carries one metric key with an optional string value, read and written as JSON through the
 * annotated getters and setters. The fluent metric and value methods set a field and return this
 * same object, so an entry can be built in one chained expression. Equality, hashing and the text
 * form each use both fields.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * One metric's value on a day of measures history.
 */
@Schema(name = "MeasureHistoryEntry")
public class MeasureHistoryEntry {

  private String metric;

  private @Nullable String value;

  public MeasureHistoryEntry metric(String metric) {
    this.metric = metric;
    return this;
  }

  /**
   * The metric key.
   * @return metric
   */
  @NotNull
  @Schema(name = "metric", description = "The metric key.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("metric")
  public String getMetric() {
    return metric;
  }

  @JsonProperty("metric")
  public void setMetric(String metric) {
    this.metric = metric;
  }

  public MeasureHistoryEntry value(@Nullable String value) {
    this.value = value;
    return this;
  }

  /**
   * The value as of that day, null when none is recorded.
   * @return value
   */
  @Schema(name = "value", description = "The value as of that day, null when none is recorded.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("value")
  public @Nullable String getValue() {
    return value;
  }

  @JsonProperty("value")
  public void setValue(@Nullable String value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means an instance of a subclass never
    // equals an instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MeasureHistoryEntry measureHistoryEntry = (MeasureHistoryEntry) o;
    return Objects.equals(this.metric, measureHistoryEntry.metric) &&
        Objects.equals(this.value, measureHistoryEntry.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(metric, value);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MeasureHistoryEntry {\n");
    sb.append("    metric: ").append(toIndentedString(metric)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // A null field prints as the word null, and every newline inside a value gets four spaces
    // after it, so "a\nb" becomes "a\n    b" and nested lines line up under the field.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
