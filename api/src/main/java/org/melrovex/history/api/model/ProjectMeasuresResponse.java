/*
 * Returns one page of per-project measures, the number of projects withheld because the user may
 * not view them, and paging information. These are serialized as the JSON keys hiddenProjectCount,
 * projectMeasures and page. Bean Validation and the OpenAPI schema both treat every field as
 * required. After the no-argument constructor, the count and the page must be set before
 * validation succeeds. The constructor with arguments, the chaining methods that return this, and
 * the setters used by Jackson all write the same three fields. Equality, hashing and the printed
 * form are built from those fields.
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

public class ProjectMeasuresResponse {

  /**
   * Remains null until assigned, and null fails validation; zero is allowed and means no project
   * was withheld.
   */
  private Integer hiddenProjectCount;

  private List<@Valid ProjectMeasure> projectMeasures = new ArrayList<>();

  private Pagination page;

  /**
   * Leaves hiddenProjectCount and page null and projectMeasures empty, so both must be set for the
   * object to validate.
   */
  public ProjectMeasuresResponse() {
  }

  /**
   * Stores each argument unchanged; passing null for the list discards the empty default until an
   * add call recreates it.
   */
  public ProjectMeasuresResponse(Integer hiddenProjectCount, List<@Valid ProjectMeasure> projectMeasures, Pagination page) {
    this.hiddenProjectCount = hiddenProjectCount;
    this.projectMeasures = projectMeasures;
    this.page = page;
  }

  public ProjectMeasuresResponse hiddenProjectCount(Integer hiddenProjectCount) {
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

  public ProjectMeasuresResponse projectMeasures(List<@Valid ProjectMeasure> projectMeasures) {
    this.projectMeasures = projectMeasures;
    return this;
  }

  public ProjectMeasuresResponse addProjectMeasuresItem(ProjectMeasure projectMeasuresItem) {
    // Restores a list after a null was stored through a setter, avoiding a NullPointerException on
    // add.
    if (this.projectMeasures == null) {
      this.projectMeasures = new ArrayList<>();
    }

    this.projectMeasures.add(projectMeasuresItem);
    return this;
  }

  @NotNull @Valid 
  @Schema(name = "projectMeasures", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("projectMeasures")
  public List<@Valid ProjectMeasure> getProjectMeasures() {
    return projectMeasures;
  }

  @JsonProperty("projectMeasures")
  public void setProjectMeasures(List<@Valid ProjectMeasure> projectMeasures) {
    this.projectMeasures = projectMeasures;
  }

  public ProjectMeasuresResponse page(Pagination page) {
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
    // Uses getClass instead of instanceof, so objects of a subclass are never equal to this type
    // and symmetry holds.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ProjectMeasuresResponse projectMeasuresResponse = (ProjectMeasuresResponse) o;
    // Null fields match null fields through Objects.equals, so two new instances with null count,
    // empty list and null page are equal.
    return Objects.equals(this.hiddenProjectCount, projectMeasuresResponse.hiddenProjectCount) &&
        Objects.equals(this.projectMeasures, projectMeasuresResponse.projectMeasures) &&
        Objects.equals(this.page, projectMeasuresResponse.page);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, keeping equal objects at the same hash code.
    return Objects.hash(hiddenProjectCount, projectMeasures, page);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProjectMeasuresResponse {\n");
    sb.append("    hiddenProjectCount: ").append(toIndentedString(hiddenProjectCount)).append("\n");
    sb.append("    projectMeasures: ").append(toIndentedString(projectMeasures)).append("\n");
    sb.append("    page: ").append(toIndentedString(page)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    // Each newline is followed by four added spaces so nested multi-line values indent under their
    // labels; null becomes the word null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
