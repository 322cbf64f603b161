/*
 * Carries one page of per-project issue counts, plus the number of projects left out for lack of
 * permission and the paging details. These are written as the JSON keys hiddenProjectCount,
 * projectIssueCounts and page. All three are marked required for Bean Validation and the OpenAPI
 * schema. An instance built with the no-argument constructor therefore needs hiddenProjectCount
 * and page set before validation passes. Values enter through the three-argument constructor,
 * through fluent methods that return this for chaining, or through the setters Jackson binds to.
 * equals, hashCode and toString cover all three fields.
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

public class ProjectIssueCountsResponse {

  /**
   * Null until set; validation rejects null, while zero is a valid count meaning nothing was
   * hidden.
   */
  private Integer hiddenProjectCount;

  private List<@Valid ProjectIssueCount> projectIssueCounts = new ArrayList<>();

  private Pagination page;

  /**
   * Leaves hiddenProjectCount and page null and the list empty, so both must be filled before the
   * object is valid.
   */
  public ProjectIssueCountsResponse() {
  }

  /**
   * Assigns all three exactly as passed, so a null list replaces the empty default, and a later
   * add creates a fresh one.
   */
  public ProjectIssueCountsResponse(Integer hiddenProjectCount, List<@Valid ProjectIssueCount> projectIssueCounts, Pagination page) {
    this.hiddenProjectCount = hiddenProjectCount;
    this.projectIssueCounts = projectIssueCounts;
    this.page = page;
  }

  public ProjectIssueCountsResponse hiddenProjectCount(Integer hiddenProjectCount) {
    this.hiddenProjectCount = hiddenProjectCount;
    return this;
  }

  /**
   * The number of projects excluded from the response because the user does not have permission to view those projects. 
   * @return hiddenProjectCount
  */
  @NotNull 
  @Schema(name = "hiddenProjectCount", description = "The number of projects excluded from the response because the user does not have permission to view those projects. ", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("hiddenProjectCount")
  public Integer getHiddenProjectCount() {
    return hiddenProjectCount;
  }

  @JsonProperty("hiddenProjectCount")
  public void setHiddenProjectCount(Integer hiddenProjectCount) {
    this.hiddenProjectCount = hiddenProjectCount;
  }

  public ProjectIssueCountsResponse projectIssueCounts(List<@Valid ProjectIssueCount> projectIssueCounts) {
    this.projectIssueCounts = projectIssueCounts;
    return this;
  }

  public ProjectIssueCountsResponse addProjectIssueCountsItem(ProjectIssueCount projectIssueCountsItem) {
    // Rebuilds the list when it was set to null, since add on null would throw
    // NullPointerException.
    if (this.projectIssueCounts == null) {
      this.projectIssueCounts = new ArrayList<>();
    }

    this.projectIssueCounts.add(projectIssueCountsItem);
    return this;
  }

  @NotNull @Valid 
  @Schema(name = "projectIssueCounts", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("projectIssueCounts")
  public List<@Valid ProjectIssueCount> getProjectIssueCounts() {
    return projectIssueCounts;
  }

  @JsonProperty("projectIssueCounts")
  public void setProjectIssueCounts(List<@Valid ProjectIssueCount> projectIssueCounts) {
    this.projectIssueCounts = projectIssueCounts;
  }

  public ProjectIssueCountsResponse page(Pagination page) {
    this.page = page;
    return this;
  }

  @NotNull @Valid 
  @Schema(name = "page", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("page")
  public Pagination getPage() {
    return page;
  }

  @JsonProperty("page")
  public void setPage(Pagination page) {
    this.page = page;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance is never equal to
    // this class, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ProjectIssueCountsResponse projectIssueCountsResponse = (ProjectIssueCountsResponse) o;
    // Objects.equals counts two nulls as equal, so two freshly constructed responses (null count,
    // empty list, null page) compare equal.
    return Objects.equals(this.hiddenProjectCount, projectIssueCountsResponse.hiddenProjectCount) &&
        Objects.equals(this.projectIssueCounts, projectIssueCountsResponse.projectIssueCounts) &&
        Objects.equals(this.page, projectIssueCountsResponse.page);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, so equal responses share a hash code as
    // hash-based collections need.
    return Objects.hash(hiddenProjectCount, projectIssueCounts, page);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProjectIssueCountsResponse {\n");
    sb.append("    hiddenProjectCount: ").append(toIndentedString(hiddenProjectCount)).append("\n");
    sb.append("    projectIssueCounts: ").append(toIndentedString(projectIssueCounts)).append("\n");
    sb.append("    page: ").append(toIndentedString(page)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Shifts each line after the first four spaces right, so the multi-line output of the list or
    // page nests under its label; null prints as null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
