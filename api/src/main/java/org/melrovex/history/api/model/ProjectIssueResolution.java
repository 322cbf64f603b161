/*
 * Holds one branch's row in the issue resolution listing: branch and project identifiers, the
 * statistic's value as of the date, and a percent trend that may be absent. Fluent methods set a
 * field and return this object for chaining, and the getter and setter pairs are what Jackson
 * reads and writes under each property name. Equality, hashing and the text form use all six
 * fields.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * One branch of the project issue resolution listing.
 */
@Schema(name = "ProjectIssueResolution")
public class ProjectIssueResolution {

  private String branchId;

  private String projectName;

  private String projectKey;

  private String branchName;

  private Long value;

  /**
   * Null marks a trend with no base to compare with, which keeps it apart from a real 0.0 change.
   */
  private @Nullable Double trend;

  public ProjectIssueResolution branchId(String branchId) {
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

  public ProjectIssueResolution projectName(String projectName) {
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

  public ProjectIssueResolution projectKey(String projectKey) {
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

  public ProjectIssueResolution branchName(String branchName) {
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
   * Returns this same object, as every fluent method here does, so a row can be built as new
   * ProjectIssueResolution().branchId(id).value(12L).trend(null).
   */
  public ProjectIssueResolution value(Long value) {
    this.value = value;
    return this;
  }

  /**
   * The statistic as of the date.
   * @return value
   */
  @NotNull
  @Schema(name = "value", description = "The statistic as of the date.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("value")
  public Long getValue() {
    return value;
  }

  @JsonProperty("value")
  public void setValue(Long value) {
    this.value = value;
  }

  /**
   * Passing null is allowed and clears any trend set earlier.
   */
  public ProjectIssueResolution trend(@Nullable Double trend) {
    this.trend = trend;
    return this;
  }

  /**
   * The percent change against the trend date, null without a base.
   * @return trend
   */
  @Schema(name = "trend", description = "The percent change against the trend date, null without a base.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("trend")
  public @Nullable Double getTrend() {
    return trend;
  }

  @JsonProperty("trend")
  public void setTrend(@Nullable Double trend) {
    this.trend = trend;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Equality by getClass() keeps subclass instances from ever equaling this class, which keeps
    // equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ProjectIssueResolution projectIssueResolution = (ProjectIssueResolution) o;
    // The trend goes through Double.equals, so a NaN trend equals another NaN while 0.0 does not
    // equal -0.0.
    return Objects.equals(this.branchId, projectIssueResolution.branchId) &&
        Objects.equals(this.projectName, projectIssueResolution.projectName) &&
        Objects.equals(this.projectKey, projectIssueResolution.projectKey) &&
        Objects.equals(this.branchName, projectIssueResolution.branchName) &&
        Objects.equals(this.value, projectIssueResolution.value) &&
        Objects.equals(this.trend, projectIssueResolution.trend);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the six fields equals compares, so equal rows share a hash code.
    return Objects.hash(branchId, projectName, projectKey, branchName, value, trend);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProjectIssueResolution {\n");
    sb.append("    branchId: ").append(toIndentedString(branchId)).append("\n");
    sb.append("    projectName: ").append(toIndentedString(projectName)).append("\n");
    sb.append("    projectKey: ").append(toIndentedString(projectKey)).append("\n");
    sb.append("    branchName: ").append(toIndentedString(branchName)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    // The trend prints through Double.toString, so 12.5 shows as 12.5 and a missing one as null.
    sb.append("    trend: ").append(toIndentedString(trend)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Each newline inside a value is followed by four spaces, and a null prints as null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
