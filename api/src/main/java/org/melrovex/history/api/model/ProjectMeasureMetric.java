/*
 * Carries a metric key and type together with its current and reference values, all as strings, so
 * values of any metric type share one shape in JSON. The fluent methods set one field and return
 * this object, and Jackson uses the getter and setter pairs. Equality, hashing and the text form
 * cover all four fields.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * A branch's value of the asked metric in the project measures listing.
 */
@Schema(name = "ProjectMeasureMetric")
public class ProjectMeasureMetric {

  /**
   * A string, not a number, so one field serves every metric type; null means no value recorded,
   * which keeps it apart from an empty or zero value.
   */
  private @Nullable String value;

  private String metricKey;

  /**
   * Null when there is no reference value; like value, it is stored as text.
   */
  private @Nullable String referenceValue;

  private String metricType;

  public ProjectMeasureMetric value(@Nullable String value) {
    this.value = value;
    return this;
  }

  /**
   * The value now, null when none is recorded.
   * @return value
   */
  @Schema(name = "value", description = "The value now, null when none is recorded.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("value")
  public @Nullable String getValue() {
    return value;
  }

  @JsonProperty("value")
  public void setValue(@Nullable String value) {
    this.value = value;
  }

  /**
   * Returns this same object, like the other fluent methods, so a metric can be built as new
   * ProjectMeasureMetric().metricKey(k).metricType(t).value(v).
   */
  public ProjectMeasureMetric metricKey(String metricKey) {
    this.metricKey = metricKey;
    return this;
  }

  /**
   * The metric key.
   * @return metricKey
   */
  @NotNull
  @Schema(name = "metricKey", description = "The metric key.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("metricKey")
  public String getMetricKey() {
    return metricKey;
  }

  @JsonProperty("metricKey")
  public void setMetricKey(String metricKey) {
    this.metricKey = metricKey;
  }

  public ProjectMeasureMetric referenceValue(@Nullable String referenceValue) {
    this.referenceValue = referenceValue;
    return this;
  }

  /**
   * The value at the reference date, null without one.
   * @return referenceValue
   */
  @Schema(name = "referenceValue", description = "The value at the reference date, null without one.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("referenceValue")
  public @Nullable String getReferenceValue() {
    return referenceValue;
  }

  @JsonProperty("referenceValue")
  public void setReferenceValue(@Nullable String referenceValue) {
    this.referenceValue = referenceValue;
  }

  public ProjectMeasureMetric metricType(String metricType) {
    this.metricType = metricType;
    return this;
  }

  /**
   * The metric type.
   * @return metricType
   */
  @NotNull
  @Schema(name = "metricType", description = "The metric type.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("metricType")
  public String getMetricType() {
    return metricType;
  }

  @JsonProperty("metricType")
  public void setMetricType(String metricType) {
    this.metricType = metricType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Equality by getClass() keeps subclass instances from ever equaling this class, which keeps
    // equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ProjectMeasureMetric projectMeasureMetric = (ProjectMeasureMetric) o;
    // Values compare as strings, so "1.0" and "1" are different even if they mean the same number.
    return Objects.equals(this.value, projectMeasureMetric.value) &&
        Objects.equals(this.metricKey, projectMeasureMetric.metricKey) &&
        Objects.equals(this.referenceValue, projectMeasureMetric.referenceValue) &&
        Objects.equals(this.metricType, projectMeasureMetric.metricType);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal metrics share a hash code.
    return Objects.hash(value, metricKey, referenceValue, metricType);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProjectMeasureMetric {\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("    metricKey: ").append(toIndentedString(metricKey)).append("\n");
    sb.append("    referenceValue: ").append(toIndentedString(referenceValue)).append("\n");
    sb.append("    metricType: ").append(toIndentedString(metricType)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Null prints as null, and a newline inside a value gets four spaces after it.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
