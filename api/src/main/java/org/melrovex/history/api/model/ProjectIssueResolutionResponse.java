/*
 * JSON model for one page of project issue resolution results: the requested
 * ProjectIssueResolutionStatistic, the list of ProjectIssueResolution rows and a Pagination block.
 * Each field has a fluent method returning this, plus a Jackson-annotated getter and setter. All
 * three fields are marked required in the schema and take part in equals, hashCode and toString.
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

@Schema(name = "ProjectIssueResolutionResponse")
public class ProjectIssueResolutionResponse {

  private ProjectIssueResolutionStatistic statistic;

  /**
   * The element type is the model class ProjectIssueResolution from this package, not the
   * interface of the same simple name in org.melrovex.history.api. The list starts empty rather
   * than null.
   */
  private List<@Valid ProjectIssueResolution> projectIssueResolution = new ArrayList<>();

  /**
   * Has no default, unlike the list, so it stays null until page, setPage or the three-argument
   * constructor sets it.
   */
  private Pagination page;

  public ProjectIssueResolutionResponse() {
    super();
  }

  /**
   * Stores all three arguments as given, with no null checks and no copy of the list.
   */
  public ProjectIssueResolutionResponse(
      ProjectIssueResolutionStatistic statistic, List<@Valid ProjectIssueResolution> projectIssueResolution, Pagination page) {
    this.statistic = statistic;
    this.projectIssueResolution = projectIssueResolution;
    this.page = page;
  }

  public ProjectIssueResolutionResponse statistic(ProjectIssueResolutionStatistic statistic) {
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
  public ProjectIssueResolutionStatistic getStatistic() {
    return statistic;
  }

  @JsonProperty("statistic")
  public void setStatistic(ProjectIssueResolutionStatistic statistic) {
    this.statistic = statistic;
  }

  public ProjectIssueResolutionResponse projectIssueResolution(List<@Valid ProjectIssueResolution> projectIssueResolution) {
    this.projectIssueResolution = projectIssueResolution;
    return this;
  }

  /**
   * Restores a list only if the field was set to null, then appends; repeated calls keep insertion
   * order.
   */
  public ProjectIssueResolutionResponse addProjectIssueResolutionItem(ProjectIssueResolution projectIssueResolutionItem) {
    if (this.projectIssueResolution == null) {
      this.projectIssueResolution = new ArrayList<>();
    }
    this.projectIssueResolution.add(projectIssueResolutionItem);
    return this;
  }

  /**
   * Get projectIssueResolution
   * @return projectIssueResolution
   */
  @NotNull
  @Valid
  @Schema(name = "projectIssueResolution", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("projectIssueResolution")
  public List<@Valid ProjectIssueResolution> getProjectIssueResolution() {
    return projectIssueResolution;
  }

  @JsonProperty("projectIssueResolution")
  public void setProjectIssueResolution(List<@Valid ProjectIssueResolution> projectIssueResolution) {
    this.projectIssueResolution = projectIssueResolution;
  }

  public ProjectIssueResolutionResponse page(Pagination page) {
    this.page = page;
    return this;
  }

  /**
   * Get page
   * @return page
   */
  @NotNull
  @Valid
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
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ProjectIssueResolutionResponse projectIssueResolutionResponse = (ProjectIssueResolutionResponse) o;
    // Equal only when the runtime class matches exactly and statistic, the row list and page are
    // each pairwise equal via Objects.equals, which treats two nulls as equal.
    return Objects.equals(this.statistic, projectIssueResolutionResponse.statistic) &&
        Objects.equals(this.projectIssueResolution, projectIssueResolutionResponse.projectIssueResolution) &&
        Objects.equals(this.page, projectIssueResolutionResponse.page);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects keep equal hash codes.
    return Objects.hash(statistic, projectIssueResolution, page);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProjectIssueResolutionResponse {\n");
    sb.append("    statistic: ").append(toIndentedString(statistic)).append("\n");
    sb.append("    projectIssueResolution: ").append(toIndentedString(projectIssueResolution)).append("\n");
    sb.append("    page: ").append(toIndentedString(page)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Indents every line after the first by four spaces, so nested objects such as page print as
    // an indented block.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
