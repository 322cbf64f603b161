/*
 * Holds one response body that pairs a resolution statistic with a list of resolution history
 * entries, for Jackson to map to and from JSON under the names "statistic" and
 * "scaResolutionHistory". Both fields are marked required and validated in depth through the
 * getter annotations. The fluent methods return this so calls can be chained. equals, hashCode and
 * toString all read the same two fields.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

@Schema(name = "ScaResolutionHistoryResponse")
public class ScaResolutionHistoryResponse {

  private ScaResolutionStatistic statistic;

  /**
   * Starts as an empty list so that adding items works on a default-built object; the constructor
   * and setters may later replace it with null or a caller's list.
   */
  private List<@Valid ScaResolutionHistory> scaResolutionHistory = new ArrayList<>();

  public ScaResolutionHistoryResponse() {
    super();
  }

  /**
   * Constructor with only required parameters
   */
  public ScaResolutionHistoryResponse(ScaResolutionStatistic statistic, List<@Valid ScaResolutionHistory> scaResolutionHistory) {
    this.statistic = statistic;
    // Only the reference is stored, so later changes the caller makes to the list show through
    // this object.
    this.scaResolutionHistory = scaResolutionHistory;
  }

  public ScaResolutionHistoryResponse statistic(ScaResolutionStatistic statistic) {
    this.statistic = statistic;
    return this;
  }

  /**
   * Get statistic
   * @return statistic
   */
  @NotNull @Valid 
  @Schema(name = "statistic", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("statistic")
  public ScaResolutionStatistic getStatistic() {
    return statistic;
  }

  @JsonProperty("statistic")
  public void setStatistic(ScaResolutionStatistic statistic) {
    this.statistic = statistic;
  }

  public ScaResolutionHistoryResponse scaResolutionHistory(List<@Valid ScaResolutionHistory> scaResolutionHistory) {
    this.scaResolutionHistory = scaResolutionHistory;
    return this;
  }

  public ScaResolutionHistoryResponse addScaResolutionHistoryItem(ScaResolutionHistory scaResolutionHistoryItem) {
    // Rebuilds the list if a setter or constructor left it null, so the add below cannot throw for
    // that reason.
    if (this.scaResolutionHistory == null) {
      this.scaResolutionHistory = new ArrayList<>();
    }
    this.scaResolutionHistory.add(scaResolutionHistoryItem);
    return this;
  }

  /**
   * Get scaResolutionHistory
   * @return scaResolutionHistory
   */
  @NotNull @Valid 
  @Schema(name = "scaResolutionHistory", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("scaResolutionHistory")
  public List<@Valid ScaResolutionHistory> getScaResolutionHistory() {
    return scaResolutionHistory;
  }

  @JsonProperty("scaResolutionHistory")
  public void setScaResolutionHistory(List<@Valid ScaResolutionHistory> scaResolutionHistory) {
    this.scaResolutionHistory = scaResolutionHistory;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes exactly means an instance of a subclass never equals an instance of this
    // class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ScaResolutionHistoryResponse scaResolutionHistoryResponse = (ScaResolutionHistoryResponse) o;
    return Objects.equals(this.statistic, scaResolutionHistoryResponse.statistic) &&
        Objects.equals(this.scaResolutionHistory, scaResolutionHistoryResponse.scaResolutionHistory);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(statistic, scaResolutionHistory);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ScaResolutionHistoryResponse {\n");
    sb.append("    statistic: ").append(toIndentedString(statistic)).append("\n");
    sb.append("    scaResolutionHistory: ").append(toIndentedString(scaResolutionHistory)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Indents nested output, so a child string "a\nb" becomes "a\n    b" and its lines sit under
    // the field label.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
