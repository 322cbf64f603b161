/*
 * Wraps an EntityType for database binding; the constructor rejects null.
 */
package org.melrovex.history.server.db.binding;

import java.util.Objects;

import org.melrovex.history.model.EntityType;

public record ColumnEntityType(EntityType value) {
  public ColumnEntityType {
    Objects.requireNonNull(value, "value");
  }
}
