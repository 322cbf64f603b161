package org.melrovex.history.server.db.binding;

import java.time.Instant;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.type.TypeHandler;
import org.sonar.db.TypeHandlerRegistration;
import org.melrovex.history.server.db.UtcInstantTypeHandler;

/**
 * Type handlers for converting between Java types and MyBatis parameters/result columns.
 *
 * @param entityId   Handler for the {@link ColumnEntityId} column type.
 * @param entityType Handler for the {@link ColumnEntityType} column type.
 */
public record TypeHandlers(
    TypeHandler<ColumnEntityId> entityId,
    TypeHandler<ColumnEntityType> entityType
) {

  /**
   * Null handlers are rejected here, so neither registrations() nor register() can ever pass a
   * null handler on.
   */
  public TypeHandlers {
    Objects.requireNonNull(entityId, "entityId");
    Objects.requireNonNull(entityType, "entityType");
  }

  /**
   * Default handler bindings.
   */
  public static TypeHandlers defaults() {
    return new TypeHandlers(new ColumnEntityIdHandler(), new ColumnEntityTypeHandler());
  }

  /**
   * Yields the same three bindings as register(), for callers that register through
   * TypeHandlerRegistration instead of a Configuration. Each call creates a fresh
   * UtcInstantTypeHandler.
   */
  public Stream<TypeHandlerRegistration> registrations() {
    return Stream.of(
        TypeHandlerRegistration.typed(Instant.class, new UtcInstantTypeHandler()),
        TypeHandlerRegistration.typed(ColumnEntityId.class, entityId),
        TypeHandlerRegistration.typed(ColumnEntityType.class, entityType));
  }

  /**
   * Register this bundle's handlers against an existing MyBatis {@link Configuration}:
   * a UTC handler for {@link Instant} and the handlers for {@link ColumnEntityId} and
   * {@link ColumnEntityType}.
   */
  public void register(Configuration configuration) {
    // The Instant handler is always a UtcInstantTypeHandler. It is not a record component, so
    // unlike the two entity handlers it cannot be swapped.
    configuration.getTypeHandlerRegistry().register(Instant.class, new UtcInstantTypeHandler());
    configuration.getTypeHandlerRegistry().register(ColumnEntityId.class, entityId);
    configuration.getTypeHandlerRegistry().register(ColumnEntityType.class, entityType);
  }
}
