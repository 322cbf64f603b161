/*
 * Tests metric keys as a plain predicate, adding nothing to Predicate<String>.
 */
package org.melrovex.history.server.service;

import java.util.function.Predicate;

@FunctionalInterface
public interface MeasureHistoryMetricKeyProvider extends Predicate<String> {

}
