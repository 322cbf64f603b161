package org.melrovex.history.model;

/**
 * The id a metric name is stored under, with its metric type.
 */
public record MeasureKeyMapping(int id, String metricName, String metricType) {
}
