package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * One slice of a day of issue count or issue resolution history; both carry whole numbers.
 */
@Schema(name = "HistoryDistribution")
public class HistoryDistribution {

  private @Nullable String key;

  private Long value;

  public HistoryDistribution key(@Nullable String key) {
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

  public HistoryDistribution value(Long value) {
    this.value = value;
    return this;
  }

  /**
   * The figure of the slice on that day.
   * @return value
   */
  @NotNull
  @Schema(name = "value", description = "The figure of the slice on that day.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("value")
  public Long getValue() {
    return value;
  }

  @JsonProperty("value")
  public void setValue(Long value) {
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
    HistoryDistribution historyDistribution = (HistoryDistribution) o;
    return Objects.equals(this.key, historyDistribution.key) &&
        Objects.equals(this.value, historyDistribution.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key, value);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class HistoryDistribution {\n");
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
