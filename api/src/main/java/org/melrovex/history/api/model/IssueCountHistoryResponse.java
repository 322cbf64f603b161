/*
 * Holds the list of issue count history entries sent as a JSON body under the key
 * issueCountHistory. The list starts empty. It can be replaced whole, through the fluent method or
 * the setter, or grown one item at a time. equals, hashCode and toString all read this single
 * field, so two responses are equal when their lists hold equal entries in the same order.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

public class IssueCountHistoryResponse {

  /**
   * Starts as an empty mutable list so that add works at once and the JSON shows an empty array,
   * not null, until something replaces it.
   */
  private List<@Valid IssueCountHistory> issueCountHistory = new ArrayList<>();

  public IssueCountHistoryResponse issueCountHistory(List<@Valid IssueCountHistory> issueCountHistory) {
    // Stores the caller's list itself, so later changes the caller makes to that list show up
    // here; null is accepted.
    this.issueCountHistory = issueCountHistory;
    return this;
  }

  public IssueCountHistoryResponse addIssueCountHistoryItem(IssueCountHistory issueCountHistoryItem) {
    // Recreates the list when a setter has left it null; without this the add below would throw
    // NullPointerException.
    if (this.issueCountHistory == null) {
      this.issueCountHistory = new ArrayList<>();
    }

    this.issueCountHistory.add(issueCountHistoryItem);
    return this;
  }

  @Valid 
  @Schema(name = "issueCountHistory", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("issueCountHistory")
  public List<@Valid IssueCountHistory> getIssueCountHistory() {
    return issueCountHistory;
  }

  @JsonProperty("issueCountHistory")
  public void setIssueCountHistory(List<@Valid IssueCountHistory> issueCountHistory) {
    this.issueCountHistory = issueCountHistory;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IssueCountHistoryResponse issueCountHistoryResponse = (IssueCountHistoryResponse) o;
    return Objects.equals(this.issueCountHistory, issueCountHistoryResponse.issueCountHistory);
  }

  @Override
  public int hashCode() {
    return Objects.hash(issueCountHistory);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class IssueCountHistoryResponse {\n");
    sb.append("    issueCountHistory: ").append(toIndentedString(issueCountHistory)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Each newline gains four spaces, so a nested object's multi-line toString lines up under its
    // field label; null prints as the word null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
