/*
 * JSON model pairing one IssueResolutionStatistic with a list of IssueResolutionHistory entries.
 * Fluent methods set a field and return this for chaining, while the annotated getters and setters
 * drive Jackson property names and the OpenAPI schema. equals, hashCode and toString all cover
 * both fields.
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

@Schema(name = "IssueResolutionHistoryResponse")
public class IssueResolutionHistoryResponse {

  private IssueResolutionStatistic statistic;

  /**
   * Starts empty so a response built with the no-arg constructor serializes an empty array, but
   * the constructor and setters may still replace it with null.
   */
  private List<@Valid IssueResolutionHistory> issueResolutionHistory = new ArrayList<>();

  public IssueResolutionHistoryResponse() {
    super();
  }

  /**
   * Keeps the caller's list reference, so later changes the caller makes to that list show in this
   * response.
   */
  public IssueResolutionHistoryResponse(IssueResolutionStatistic statistic, List<@Valid IssueResolutionHistory> issueResolutionHistory) {
    this.statistic = statistic;
    this.issueResolutionHistory = issueResolutionHistory;
  }

  public IssueResolutionHistoryResponse statistic(IssueResolutionStatistic statistic) {
    this.statistic = statistic;
    return this;
  }

  /**
   * Get statistic
   * @return statistic
   */
  @NotNull
  @Valid
  @Schema(name = "statistic", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("statistic")
  public IssueResolutionStatistic getStatistic() {
    return statistic;
  }

  @JsonProperty("statistic")
  public void setStatistic(IssueResolutionStatistic statistic) {
    this.statistic = statistic;
  }

  public IssueResolutionHistoryResponse issueResolutionHistory(List<@Valid IssueResolutionHistory> issueResolutionHistory) {
    this.issueResolutionHistory = issueResolutionHistory;
    return this;
  }

  /**
   * Creates a new list only when a setter or constructor left the field null; otherwise it appends
   * to the list already held, which may be the caller's own list.
   */
  public IssueResolutionHistoryResponse addIssueResolutionHistoryItem(IssueResolutionHistory issueResolutionHistoryItem) {
    if (this.issueResolutionHistory == null) {
      this.issueResolutionHistory = new ArrayList<>();
    }
    this.issueResolutionHistory.add(issueResolutionHistoryItem);
    return this;
  }

  /**
   * The issue resolution history
   * @return issueResolutionHistory
   */
  @NotNull
  @Valid
  @Schema(name = "issueResolutionHistory", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("issueResolutionHistory")
  public List<@Valid IssueResolutionHistory> getIssueResolutionHistory() {
    return issueResolutionHistory;
  }

  @JsonProperty("issueResolutionHistory")
  public void setIssueResolutionHistory(List<@Valid IssueResolutionHistory> issueResolutionHistory) {
    this.issueResolutionHistory = issueResolutionHistory;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IssueResolutionHistoryResponse issueResolutionHistoryResponse = (IssueResolutionHistoryResponse) o;
    // Uses getClass rather than instanceof, so a subclass instance is never equal; the lists
    // compare element by element, in order, under the List contract.
    return Objects.equals(this.statistic, issueResolutionHistoryResponse.statistic) &&
        Objects.equals(this.issueResolutionHistory, issueResolutionHistoryResponse.issueResolutionHistory);
  }

  @Override
  public int hashCode() {
    return Objects.hash(statistic, issueResolutionHistory);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class IssueResolutionHistoryResponse {\n");
    sb.append("    statistic: ").append(toIndentedString(statistic)).append("\n");
    sb.append("    issueResolutionHistory: ").append(toIndentedString(issueResolutionHistory)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Example: a nested value printing "a\nb" becomes "a\n    b", so its later lines align under
    // this object's field lines.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
