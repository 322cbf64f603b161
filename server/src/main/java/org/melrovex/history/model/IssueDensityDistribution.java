package org.melrovex.history.model;

import org.jspecify.annotations.Nullable;

/**
 * Issues per 1,000 ncloc for one slice; null when the day has no ncloc.
 */
public record IssueDensityDistribution(@Nullable String key, @Nullable Double value) {
}
