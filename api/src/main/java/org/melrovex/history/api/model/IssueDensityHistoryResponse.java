package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The element type is org.melrovex.history.api.model.IssueDensityHistory from this package, not
 * the interface of the same simple name in org.melrovex.history.api. The list starts empty, so
 * a fresh instance serializes as an empty array.
 */
@Schema(name = "IssueDensityHistoryResponse")
public class IssueDensityHistoryResponse {

  private List<@Valid IssueDensityHistory> issueDensityHistory = new ArrayList<>();

  /**
   * Keeps the caller's list reference without copying, so later changes to that list show through
   * here. A null here makes addIssueDensityHistoryItem start a new list.
   */
  public IssueDensityHistoryResponse issueDensityHistory(List<@Valid IssueDensityHistory> issueDensityHistory) {
    this.issueDensityHistory = issueDensityHistory;
    return this;
  }

  public IssueDensityHistoryResponse addIssueDensityHistoryItem(IssueDensityHistory issueDensityHistoryItem) {
    // The fluent method or setter may have left the list null, so it is recreated before adding.
    if (this.issueDensityHistory == null) {
      this.issueDensityHistory = new ArrayList<>();
    }
    this.issueDensityHistory.add(issueDensityHistoryItem);
    return this;
  }

  /**
   * The issue density history
   * @return issueDensityHistory
   */
  @Valid
  @Schema(name = "issueDensityHistory", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("issueDensityHistory")
  public List<@Valid IssueDensityHistory> getIssueDensityHistory() {
    return issueDensityHistory;
  }

  @JsonProperty("issueDensityHistory")
  public void setIssueDensityHistory(List<@Valid IssueDensityHistory> issueDensityHistory) {
    this.issueDensityHistory = issueDensityHistory;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so a subclass instance never equals this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IssueDensityHistoryResponse issueDensityHistoryResponse = (IssueDensityHistoryResponse) o;
    return Objects.equals(this.issueDensityHistory, issueDensityHistoryResponse.issueDensityHistory);
  }

  @Override
  public int hashCode() {
    return Objects.hash(issueDensityHistory);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class IssueDensityHistoryResponse {\n");
    sb.append("    issueDensityHistory: ").append(toIndentedString(issueDensityHistory)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Indents nested multi-line output under its field. For example, "a\nb" becomes "a\n    b".
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
