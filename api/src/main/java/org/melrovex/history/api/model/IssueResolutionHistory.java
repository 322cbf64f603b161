/*
 * Response element holding one UTC day of an issue resolution history: for each slice, the
 * whole-number value of the statistic named in the enclosing response. HistoryModelConverter
 * builds it from a core point with the fluent methods, and Jackson maps it through the annotated
 * accessors. Equality, hashing and toString cover both fields.
 */
package org.melrovex.history.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.lang.Nullable;

/**
 * The asked resolution statistic on one UTC day, per slice.
 */
@Schema(name = "IssueResolutionHistory")
public class IssueResolutionHistory {

  private OffsetDateTime date;

  /**
   * Shares HistoryDistribution with the count history, so values are Long, and it starts empty so
   * addDistributionItem can append at once.
   */
  private List<@Valid HistoryDistribution> distribution = new ArrayList<>();

  public IssueResolutionHistory date(OffsetDateTime date) {
    this.date = date;
    return this;
  }

  /**
   * The UTC day.
   * @return date
   */
  @NotNull @Valid
  @Schema(name = "date", description = "The UTC day.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("date")
  public OffsetDateTime getDate() {
    return date;
  }

  @JsonProperty("date")
  public void setDate(OffsetDateTime date) {
    this.date = date;
  }

  /**
   * Keeps the given list as it is, without copying it; appending later through addDistributionItem
   * then requires that list to accept additions.
   */
  public IssueResolutionHistory distribution(List<@Valid HistoryDistribution> distribution) {
    this.distribution = distribution;
    return this;
  }

  public IssueResolutionHistory addDistributionItem(HistoryDistribution distributionItem) {
    // The setters may have stored null, so the list is recreated before the first add.
    if (this.distribution == null) {
      this.distribution = new ArrayList<>();
    }
    this.distribution.add(distributionItem);
    return this;
  }

  /**
   * The statistic per slice.
   * @return distribution
   */
  @NotNull @Valid
  @Schema(name = "distribution", description = "The statistic per slice.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("distribution")
  public List<@Valid HistoryDistribution> getDistribution() {
    return distribution;
  }

  @JsonProperty("distribution")
  public void setDistribution(List<@Valid HistoryDistribution> distribution) {
    this.distribution = distribution;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IssueResolutionHistory issueResolutionHistory = (IssueResolutionHistory) o;
    // Two days are equal only when both date and offset match and the slice lists match element by
    // element in order.
    return Objects.equals(this.date, issueResolutionHistory.date) &&
        Objects.equals(this.distribution, issueResolutionHistory.distribution);
  }

  @Override
  public int hashCode() {
    return Objects.hash(date, distribution);
  }

  @Override
  public String toString() {
    // Uses toIndentedString for each field, so the multi-line output of the slices nests under
    // their label.
    StringBuilder sb = new StringBuilder();
    sb.append("class IssueResolutionHistory {\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    sb.append("    distribution: ").append(toIndentedString(distribution)).append("\n");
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
