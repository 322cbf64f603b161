/*
 * JSON model for one page of per-project SCA resolution results: a ScaResolutionStatistic, the
 * ProjectScaResolution rows, a Pagination block and hiddenProjectCount. Every field has a fluent
 * method that returns this and a Jackson-annotated getter and setter. All four are required in the
 * schema, and all four feed equals, hashCode and toString.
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

@Schema(name = "ProjectScaResolutionResponse")
public class ProjectScaResolutionResponse {

  /**
   * A boxed Integer, so it is null until set; no range is checked here, and the value is whatever
   * the caller computed.
   */
  private Integer hiddenProjectCount;

  /**
   * Uses ScaResolutionStatistic, the same type the SCA resolution endpoints take, rather than an
   * issue-specific statistic.
   */
  private ScaResolutionStatistic statistic;

  /**
   * The simple name resolves to the model class in this package; the list starts empty, so a fresh
   * instance carries no rows rather than null.
   */
  private List<@Valid ProjectScaResolution> projectScaResolution = new ArrayList<>();

  private Pagination page;

  public ProjectScaResolutionResponse() {
    super();
  }

  /**
   * Takes the fields in declaration order and stores them as given, so a null count, list or page
   * passes through unchecked.
   */
  public ProjectScaResolutionResponse(
      Integer hiddenProjectCount,
      ScaResolutionStatistic statistic,
      List<@Valid ProjectScaResolution> projectScaResolution,
      Pagination page) {
    this.hiddenProjectCount = hiddenProjectCount;
    this.statistic = statistic;
    this.projectScaResolution = projectScaResolution;
    this.page = page;
  }

  public ProjectScaResolutionResponse hiddenProjectCount(Integer hiddenProjectCount) {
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

  public ProjectScaResolutionResponse statistic(ScaResolutionStatistic statistic) {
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
  public ScaResolutionStatistic getStatistic() {
    return statistic;
  }

  @JsonProperty("statistic")
  public void setStatistic(ScaResolutionStatistic statistic) {
    this.statistic = statistic;
  }

  public ProjectScaResolutionResponse projectScaResolution(List<@Valid ProjectScaResolution> projectScaResolution) {
    this.projectScaResolution = projectScaResolution;
    return this;
  }

  /**
   * Appends to the held list, first replacing a null field with a new ArrayList; a list passed in
   * through the constructor or setter is the one modified.
   */
  public ProjectScaResolutionResponse addProjectScaResolutionItem(ProjectScaResolution projectScaResolutionItem) {
    if (this.projectScaResolution == null) {
      this.projectScaResolution = new ArrayList<>();
    }
    this.projectScaResolution.add(projectScaResolutionItem);
    return this;
  }

  /**
   * Get projectScaResolution
   * @return projectScaResolution
   */
  @NotNull
  @Valid
  @Schema(name = "projectScaResolution", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("projectScaResolution")
  public List<@Valid ProjectScaResolution> getProjectScaResolution() {
    return projectScaResolution;
  }

  @JsonProperty("projectScaResolution")
  public void setProjectScaResolution(List<@Valid ProjectScaResolution> projectScaResolution) {
    this.projectScaResolution = projectScaResolution;
  }

  public ProjectScaResolutionResponse page(Pagination page) {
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
    ProjectScaResolutionResponse projectScaResolutionResponse = (ProjectScaResolutionResponse) o;
    // The Integer count compares with equals via Objects.equals, so two counts of the same value
    // match even when they are distinct boxed objects.
    return Objects.equals(this.hiddenProjectCount, projectScaResolutionResponse.hiddenProjectCount) &&
        Objects.equals(this.statistic, projectScaResolutionResponse.statistic) &&
        Objects.equals(this.projectScaResolution, projectScaResolutionResponse.projectScaResolution) &&
        Objects.equals(this.page, projectScaResolutionResponse.page);
  }

  @Override
  public int hashCode() {
    // Combines the four fields that equals compares, so two equal responses hash alike.
    return Objects.hash(hiddenProjectCount, statistic, projectScaResolution, page);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProjectScaResolutionResponse {\n");
    // Fields print in declaration order, one per line, each nested value passed through
    // toIndentedString.
    sb.append("    hiddenProjectCount: ").append(toIndentedString(hiddenProjectCount)).append("\n");
    sb.append("    statistic: ").append(toIndentedString(statistic)).append("\n");
    sb.append("    projectScaResolution: ").append(toIndentedString(projectScaResolution)).append("\n");
    sb.append("    page: ").append(toIndentedString(page)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Example: a value printing the two lines "p\nq" comes out as "p\n    q", keeping nested
    // output indented under its field name.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
