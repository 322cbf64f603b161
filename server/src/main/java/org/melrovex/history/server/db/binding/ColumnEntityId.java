/*
 * Wraps an entity id string for database binding; the constructor rejects null.
 */
package org.melrovex.history.server.db.binding;

import java.util.Objects;

public record ColumnEntityId(String value) {
  public ColumnEntityId {
    Objects.requireNonNull(value, "value");
  }
}
