/*
 * Holds one branch's row in the issue counts listing: identifying strings for branch and project,
 * the current issue count, and a count at the reference date that may be absent. Each field has a
 * fluent method that sets it and returns this object, plus a getter and setter pair that Jackson
 * binds by the JSON property name. Equality, hashing and the text form use all six fields.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * One branch of the project issue counts listing.
 */
@Schema(name = "ProjectIssueCount")
public class ProjectIssueCount {

  private String branchId;

  private String projectName;

  private String projectKey;

  private String branchName;

  private Long issueCount;

  /**
   * Null stands for no reference count, which keeps it apart from a real count of zero.
   */
  private @Nullable Long referenceIssueCount;

  /**
   * Like every fluent method here, returns this same object, so rows are built by chaining, for
   * example new ProjectIssueCount().branchId(id).issueCount(3L).
   */
  public ProjectIssueCount branchId(String branchId) {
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

  public ProjectIssueCount projectName(String projectName) {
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

  public ProjectIssueCount projectKey(String projectKey) {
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

  public ProjectIssueCount branchName(String branchName) {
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
   * Takes a boxed Long: a primitive long autoboxes, and passing null leaves the required field
   * empty.
   */
  public ProjectIssueCount issueCount(Long issueCount) {
    this.issueCount = issueCount;
    return this;
  }

  /**
   * The issue count now.
   * @return issueCount
   */
  @NotNull
  @Schema(name = "issueCount", description = "The issue count now.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("issueCount")
  public Long getIssueCount() {
    return issueCount;
  }

  @JsonProperty("issueCount")
  public void setIssueCount(Long issueCount) {
    this.issueCount = issueCount;
  }

  public ProjectIssueCount referenceIssueCount(@Nullable Long referenceIssueCount) {
    this.referenceIssueCount = referenceIssueCount;
    return this;
  }

  /**
   * The issue count at the reference date, null without one.
   * @return referenceIssueCount
   */
  @Schema(name = "referenceIssueCount", description = "The issue count at the reference date, null without one.", requiredMode = Schema.RequiredMode.NOT_REQUIRED)
  @JsonProperty("referenceIssueCount")
  public @Nullable Long getReferenceIssueCount() {
    return referenceIssueCount;
  }

  @JsonProperty("referenceIssueCount")
  public void setReferenceIssueCount(@Nullable Long referenceIssueCount) {
    this.referenceIssueCount = referenceIssueCount;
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
    ProjectIssueCount projectIssueCount = (ProjectIssueCount) o;
    // Two rows are equal only when all six fields match, the nullable reference count included;
    // two nulls count as equal through Objects.equals.
    return Objects.equals(this.branchId, projectIssueCount.branchId) &&
        Objects.equals(this.projectName, projectIssueCount.projectName) &&
        Objects.equals(this.projectKey, projectIssueCount.projectKey) &&
        Objects.equals(this.branchName, projectIssueCount.branchName) &&
        Objects.equals(this.issueCount, projectIssueCount.issueCount) &&
        Objects.equals(this.referenceIssueCount, projectIssueCount.referenceIssueCount);
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal rows always share a hash code.
    return Objects.hash(branchId, projectName, projectKey, branchName, issueCount, referenceIssueCount);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProjectIssueCount {\n");
    sb.append("    branchId: ").append(toIndentedString(branchId)).append("\n");
    sb.append("    projectName: ").append(toIndentedString(projectName)).append("\n");
    sb.append("    projectKey: ").append(toIndentedString(projectKey)).append("\n");
    sb.append("    branchName: ").append(toIndentedString(branchName)).append("\n");
    sb.append("    issueCount: ").append(toIndentedString(issueCount)).append("\n");
    // A null reference count prints as the word null rather than being left out.
    sb.append("    referenceIssueCount: ").append(toIndentedString(referenceIssueCount)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // For a value holding a newline, each following line gets four spaces, so "x\ny" prints as
    // "x\n    y"; a null prints as null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
