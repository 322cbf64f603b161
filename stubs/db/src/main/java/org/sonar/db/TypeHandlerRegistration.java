// Stands in for the host server's database layer.
package org.sonar.db;

import java.util.function.Consumer;

import org.apache.ibatis.type.TypeHandler;
import org.apache.ibatis.type.TypeHandlerRegistry;

/** One type handler bound to its Java type. */
public final class TypeHandlerRegistration {

  private final Consumer<TypeHandlerRegistry> registrar;

  private TypeHandlerRegistration(Consumer<TypeHandlerRegistry> registrar) {
    this.registrar = registrar;
  }

  public static <T> TypeHandlerRegistration typed(Class<T> javaType, TypeHandler<T> handler) {
    return new TypeHandlerRegistration(registry -> registry.register(javaType, handler));
  }

  void register(TypeHandlerRegistry registry) {
    registrar.accept(registry);
  }
}
