/*
 * Carries the parameters of an issue count history request and turns its bounds into epoch
 * milliseconds. Instances come from the builder, which takes the entity and start date up front;
 * the other options start null or false, except aggregateByUtcDay, which starts true. The end
 * bound is exposed as an exclusive limit, one millisecond past the inclusive end date.
 */
package org.melrovex.history.model;

import java.time.Instant;

import org.jspecify.annotations.Nullable;

/**
 * Issue count history request. A null end date means now; the end is inclusive.
 */
public record IssueCountHistoryQuery(
  String entityId,
  EntityType entityType,
  Instant startDate,
  @Nullable Instant endDate,
  @Nullable String sliceBy,
  @Nullable IssueCountHistoryFilters filters,
  boolean aggregateByUtcDay,
  boolean useCloudStatusSemantics) {

  public static Builder builder(String entityId, EntityType entityType, Instant startDate) {
    return new Builder(entityId, entityType, startDate);
  }

  /**
   * Always non-null, because startDate is required by the builder.
   */
  public Long startDateEpoch() {
    return startDate.toEpochMilli();
  }

  /**
   * Adds one millisecond so the inclusive end becomes an exclusive limit: an end of 1000 ms gives
   * 1001, which still admits a row recorded at 1000. A null end stays null.
   */
  public @Nullable Long endDateExclusiveEpoch() {
    return endDate == null ? null : endDate.toEpochMilli() + 1;
  }

  /**
   * False when no filters were set; otherwise the filters object decides.
   */
  public boolean hasDimensionFilters() {
    return filters != null && filters.hasDimensionFilters();
  }

  public static final class Builder {
    private final String entityId;
    private final EntityType entityType;
    private final Instant startDate;
    private @Nullable Instant endDate;
    private @Nullable String sliceBy;
    private @Nullable IssueCountHistoryFilters filters;
    /**
     * Starts true, so a query built without calling aggregateByUtcDay still aggregates by UTC day.
     * useCloudStatusSemantics starts false.
     */
    private boolean aggregateByUtcDay = true;
    private boolean useCloudStatusSemantics;

    private Builder(String entityId, EntityType entityType, Instant startDate) {
      this.entityId = entityId;
      this.entityType = entityType;
      this.startDate = startDate;
    }

    public Builder endDate(@Nullable Instant endDate) {
      this.endDate = endDate;
      return this;
    }

    public Builder sliceBy(@Nullable String sliceBy) {
      this.sliceBy = sliceBy;
      return this;
    }

    public Builder filters(@Nullable IssueCountHistoryFilters filters) {
      this.filters = filters;
      return this;
    }

    public Builder aggregateByUtcDay(boolean aggregateByUtcDay) {
      this.aggregateByUtcDay = aggregateByUtcDay;
      return this;
    }

    public Builder useCloudStatusSemantics(boolean useCloudStatusSemantics) {
      this.useCloudStatusSemantics = useCloudStatusSemantics;
      return this;
    }

    /**
     * Builds the query from whatever was set; an unset optional field stays null, or keeps its
     * default.
     */
    public IssueCountHistoryQuery build() {
      return new IssueCountHistoryQuery(entityId, entityType, startDate, endDate, sliceBy, filters, aggregateByUtcDay,
        useCloudStatusSemantics);
    }
  }
}
