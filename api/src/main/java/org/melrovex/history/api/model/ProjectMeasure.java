/*
 * Holds one branch's row in the project measures listing: branch and project identifiers plus a
 * nested metric object carrying the values. The fluent methods set a field and return this object,
 * and Jackson binds the getter and setter pairs by property name. Equality, hashing and the text
 * form take in all five fields, the nested metric through its own equals, hashCode and toString.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * One branch of the project measures listing.
 */
@Schema(name = "ProjectMeasure")
public class ProjectMeasure {

  private String branchId;

  private String branchName;

  private ProjectMeasureMetric measure;

  private String projectKey;

  private String projectName;

  public ProjectMeasure branchId(String branchId) {
    this.branchId = branchId;
    return this;
  }

  /**
   * The branch id.
   * @return branchId
   */
  @NotNull
  @Schema(name = "branchId", description = "The branch id.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("branchId")
  public String getBranchId() {
    return branchId;
  }

  @JsonProperty("branchId")
  public void setBranchId(String branchId) {
    this.branchId = branchId;
  }

  public ProjectMeasure branchName(String branchName) {
    this.branchName = branchName;
    return this;
  }

  /**
   * The branch name.
   * @return branchName
   */
  @NotNull
  @Schema(name = "branchName", description = "The branch name.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("branchName")
  public String getBranchName() {
    return branchName;
  }

  @JsonProperty("branchName")
  public void setBranchName(String branchName) {
    this.branchName = branchName;
  }

  /**
   * Stores the given metric object itself, so later changes through its setters show in this row
   * too.
   */
  public ProjectMeasure measure(ProjectMeasureMetric measure) {
    this.measure = measure;
    return this;
  }

  /**
   * The branch's value of the asked metric.
   * @return measure
   */
  @NotNull @Valid
  @Schema(name = "measure", description = "The branch's value of the asked metric.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("measure")
  public ProjectMeasureMetric getMeasure() {
    return measure;
  }

  @JsonProperty("measure")
  public void setMeasure(ProjectMeasureMetric measure) {
    this.measure = measure;
  }

  public ProjectMeasure projectKey(String projectKey) {
    this.projectKey = projectKey;
    return this;
  }

  /**
   * The project key.
   * @return projectKey
   */
  @NotNull
  @Schema(name = "projectKey", description = "The project key.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("projectKey")
  public String getProjectKey() {
    return projectKey;
  }

  @JsonProperty("projectKey")
  public void setProjectKey(String projectKey) {
    this.projectKey = projectKey;
  }

  public ProjectMeasure projectName(String projectName) {
    this.projectName = projectName;
    return this;
  }

  /**
   * The project name.
   * @return projectName
   */
  @NotNull
  @Schema(name = "projectName", description = "The project name.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("projectName")
  public String getProjectName() {
    return projectName;
  }

  @JsonProperty("projectName")
  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      // Equality by getClass() keeps subclass instances from ever equaling this class, which keeps
      // equals symmetric.
      return false;
    }
    ProjectMeasure projectMeasure = (ProjectMeasure) o;
    // The measure field compares through ProjectMeasureMetric.equals, so two rows whose metric
    // objects are distinct but equal field for field are equal.
    return Objects.equals(this.branchId, projectMeasure.branchId) &&
        Objects.equals(this.branchName, projectMeasure.branchName) &&
        Objects.equals(this.measure, projectMeasure.measure) &&
        Objects.equals(this.projectKey, projectMeasure.projectKey) &&
        Objects.equals(this.projectName, projectMeasure.projectName);
  }

  @Override
  public int hashCode() {
    // The nested metric contributes its own hashCode, built from the same four fields its equals
    // uses.
    return Objects.hash(branchId, branchName, measure, projectKey, projectName);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProjectMeasure {\n");
    sb.append("    branchId: ").append(toIndentedString(branchId)).append("\n");
    sb.append("    branchName: ").append(toIndentedString(branchName)).append("\n");
    // The metric's toString spans several lines, and toIndentedString indents them four more
    // spaces so they nest under measure.
    sb.append("    measure: ").append(toIndentedString(measure)).append("\n");
    sb.append("    projectKey: ").append(toIndentedString(projectKey)).append("\n");
    sb.append("    projectName: ").append(toIndentedString(projectName)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Example: "class ProjectMeasureMetric {\n    value: 3\n}" comes back as the same text with
    // each line after the first indented four more spaces.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
