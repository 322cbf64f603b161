package org.melrovex.history;

/**
 * A requested history window that cannot be served. It is bad input, hence an
 * IllegalArgumentException.
 */
public class HistoryDateRangeException extends IllegalArgumentException {

  public HistoryDateRangeException(String message) {
    super(message);
  }
}
