/*
 * Groups the entries of the asked metrics under one day's timestamp for JSON output. Entries
 * arrive either all at once through measures or setMeasures, which keep the given list itself, or
 * one at a time through addMeasuresItem, which appends to the held list. Equality and hashing
 * cover the date and the whole list.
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
 * The values of the asked metrics on one UTC day.
 */
@Schema(name = "MeasureHistoryItem")
public class MeasureHistoryItem {

  private OffsetDateTime date;

  /**
   * Starts as an empty list so a fresh item can take entries through addMeasuresItem at once; the
   * setters may replace it with any list, null included.
   */
  private List<@Valid MeasureHistoryEntry> measures = new ArrayList<>();

  public MeasureHistoryItem date(OffsetDateTime date) {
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

  public MeasureHistoryItem measures(List<@Valid MeasureHistoryEntry> measures) {
    // Keeps the caller's list itself, so entries later added to that list, or added through
    // addMeasuresItem, show up in both places.
    this.measures = measures;
    return this;
  }

  public MeasureHistoryItem addMeasuresItem(MeasureHistoryEntry measuresItem) {
    // The setters may have stored null, so the list is recreated before the first add.
    if (this.measures == null) {
      this.measures = new ArrayList<>();
    }
    this.measures.add(measuresItem);
    return this;
  }

  /**
   * One entry per asked metric.
   * @return measures
   */
  @NotNull @Valid
  @Schema(name = "measures", description = "One entry per asked metric.", requiredMode = Schema.RequiredMode.REQUIRED)
  @JsonProperty("measures")
  public List<@Valid MeasureHistoryEntry> getMeasures() {
    return measures;
  }

  @JsonProperty("measures")
  public void setMeasures(List<@Valid MeasureHistoryEntry> measures) {
    this.measures = measures;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MeasureHistoryItem measureHistoryItem = (MeasureHistoryItem) o;
    // List equality compares entries pairwise in order, so the same entries in another order make
    // two items unequal.
    return Objects.equals(this.date, measureHistoryItem.date) &&
        Objects.equals(this.measures, measureHistoryItem.measures);
  }

  @Override
  public int hashCode() {
    return Objects.hash(date, measures);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MeasureHistoryItem {\n");
    sb.append("    date: ").append(toIndentedString(date)).append("\n");
    // Each entry's own multi-line text is embedded here, and toIndentedString pushes its inner
    // lines four spaces further so the nesting shows.
    sb.append("    measures: ").append(toIndentedString(measures)).append("\n");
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
