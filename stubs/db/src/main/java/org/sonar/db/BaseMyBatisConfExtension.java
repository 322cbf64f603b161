// Stands in for the host server's database layer.
package org.sonar.db;

import java.util.stream.Stream;

/** Contributes type handlers and mapper interfaces to {@link MyBatis}. */
public interface BaseMyBatisConfExtension {

  default Stream<TypeHandlerRegistration> getTypeHandlerRegistrations() {
    return Stream.empty();
  }

  Stream<Class<?>> getMapperClasses();
}
