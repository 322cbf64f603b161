package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * Where a page sits in a listing. pageIndex is 1-based; total counts every item before paging.
 */
@Schema(name = "Pagination")
public class Pagination {

  private Integer pageIndex;

  private Integer pageSize;

  private Integer total;

  public Pagination pageIndex(Integer pageIndex) {
    this.pageIndex = pageIndex;
    return this;
  }

  /**
   * The 1-based index of the page.
   * @return pageIndex
   */
  @NotNull
  @Schema(name = "pageIndex", description = "The 1-based index of the page.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("pageIndex")
  public Integer getPageIndex() {
    return pageIndex;
  }

  @JsonProperty("pageIndex")
  public void setPageIndex(Integer pageIndex) {
    this.pageIndex = pageIndex;
  }

  public Pagination pageSize(Integer pageSize) {
    this.pageSize = pageSize;
    return this;
  }

  /**
   * The number of items a page holds at most.
   * @return pageSize
   */
  @NotNull
  @Schema(name = "pageSize", description = "The number of items a page holds at most.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("pageSize")
  public Integer getPageSize() {
    return pageSize;
  }

  @JsonProperty("pageSize")
  public void setPageSize(Integer pageSize) {
    this.pageSize = pageSize;
  }

  public Pagination total(Integer total) {
    this.total = total;
    return this;
  }

  /**
   * The number of items across all pages.
   * @return total
   */
  @NotNull
  @Schema(name = "total", description = "The number of items across all pages.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("total")
  public Integer getTotal() {
    return total;
  }

  @JsonProperty("total")
  public void setTotal(Integer total) {
    this.total = total;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pagination pagination = (Pagination) o;
    return Objects.equals(this.pageIndex, pagination.pageIndex) &&
        Objects.equals(this.pageSize, pagination.pageSize) &&
        Objects.equals(this.total, pagination.total);
  }

  @Override
  public int hashCode() {
    return Objects.hash(pageIndex, pageSize, total);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pagination {\n");
    sb.append("    pageIndex: ").append(toIndentedString(pageIndex)).append("\n");
    sb.append("    pageSize: ").append(toIndentedString(pageSize)).append("\n");
    sb.append("    total: ").append(toIndentedString(total)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(@Nullable Object o) {
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
