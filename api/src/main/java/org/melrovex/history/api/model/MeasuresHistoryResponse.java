/*
 * Wraps the list of measure history items returned as a JSON body under the key measuresHistory.
 * Callers fill it either by handing over a whole list or by adding items one by one after the
 * empty default. The list is the only state, so equality, hashing and the printed form depend only
 * on its contents and their order.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

public class MeasuresHistoryResponse {

  /**
   * Initialised empty so the add method works without setup and the serialized list is an empty
   * array rather than null.
   */
  private List<@Valid MeasureHistoryItem> measuresHistory = new ArrayList<>();

  public MeasuresHistoryResponse measuresHistory(List<@Valid MeasureHistoryItem> measuresHistory) {
    // Keeps the given reference rather than a copy, and allows null, which the add method below
    // recovers from.
    this.measuresHistory = measuresHistory;
    return this;
  }

  public MeasuresHistoryResponse addMeasuresHistoryItem(MeasureHistoryItem measuresHistoryItem) {
    // Needed because the setter or fluent method may have stored null; adding would otherwise fail
    // with NullPointerException.
    if (this.measuresHistory == null) {
      this.measuresHistory = new ArrayList<>();
    }

    this.measuresHistory.add(measuresHistoryItem);
    return this;
  }

  @Valid 
  @Schema(name = "measuresHistory", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("measuresHistory")
  public List<@Valid MeasureHistoryItem> getMeasuresHistory() {
    return measuresHistory;
  }

  @JsonProperty("measuresHistory")
  public void setMeasuresHistory(List<@Valid MeasureHistoryItem> measuresHistory) {
    this.measuresHistory = measuresHistory;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MeasuresHistoryResponse measuresHistoryResponse = (MeasuresHistoryResponse) o;
    return Objects.equals(this.measuresHistory, measuresHistoryResponse.measuresHistory);
  }

  @Override
  public int hashCode() {
    return Objects.hash(measuresHistory);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MeasuresHistoryResponse {\n");
    sb.append("    measuresHistory: ").append(toIndentedString(measuresHistory)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Indents every line after the first by four spaces so nested objects nest visibly in the
    // output; a null value prints as null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
