package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * One slice of a day of issue density history.
 */
@Schema(name = "IssueDensityDistribution")
public class IssueDensityDistribution {

  private @Nullable String key;

  private @Nullable Double value;

  public IssueDensityDistribution key(@Nullable String key) {
    this.key = key;
    return this;
  }

  /**
   * The slice, null when the history is not sliced.
   * @return key
   */
  @Schema(name = "key", description = "The slice, null when the history is not sliced.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("key")
  public @Nullable String getKey() {
    return key;
  }

  @JsonProperty("key")
  public void setKey(@Nullable String key) {
    this.key = key;
  }

  public IssueDensityDistribution value(@Nullable Double value) {
    this.value = value;
    return this;
  }

  /**
   * Issues per 1,000 lines of code, null when the day has no ncloc.
   * @return value
   */
  @Schema(name = "value", description = "Issues per 1,000 lines of code, null when the day has no ncloc.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("value")
  public @Nullable Double getValue() {
    return value;
  }

  @JsonProperty("value")
  public void setValue(@Nullable Double value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IssueDensityDistribution issueDensityDistribution = (IssueDensityDistribution) o;
    return Objects.equals(this.key, issueDensityDistribution.key) &&
        Objects.equals(this.value, issueDensityDistribution.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key, value);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class IssueDensityDistribution {\n");
    sb.append("    key: ").append(toIndentedString(key)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
