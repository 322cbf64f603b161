// Stands in for the host server's database layer.
package org.sonar.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntFunction;

/** Runs a query over a large input in partitions, so no IN list grows past the partition size. */
public final class DatabaseUtils {

  private static final int PARTITION_SIZE = 1000;

  private DatabaseUtils() {
  }

  /** Empty input returns an empty list without calling the function. */
  public static <I, O> List<O> executeLargeInputs(Collection<I> input, Function<List<I>, List<O>> function) {
    var result = new ArrayList<O>();
    partitions(input, PARTITION_SIZE).forEach(partition -> result.addAll(function.apply(partition)));
    return result;
  }

  /** The partition size is the default one (1000) passed through {@code partitionSizeManipulations}. */
  public static <I, O> Set<O> executeLargeInputsIntoSet(Collection<I> input, Function<List<I>, Set<O>> function,
    IntFunction<Integer> partitionSizeManipulations) {
    var result = new HashSet<O>();
    partitions(input, partitionSizeManipulations.apply(PARTITION_SIZE)).forEach(partition -> result.addAll(function.apply(partition)));
    return result;
  }

  private static <I> List<List<I>> partitions(Collection<I> input, int size) {
    var all = new ArrayList<>(input);
    var partitions = new ArrayList<List<I>>();
    for (int from = 0; from < all.size(); from += size) {
      partitions.add(all.subList(from, Math.min(from + size, all.size())));
    }
    return partitions;
  }
}
