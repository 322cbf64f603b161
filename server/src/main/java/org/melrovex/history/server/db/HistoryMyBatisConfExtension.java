/*
 * Plugs the history tables into the platform's MyBatis setup. It contributes the default type
 * handlers from TypeHandlers and a fixed set of mapper classes. The set also includes one mapper
 * class that the caller supplies at construction time, placed just before IssueTtrHistoryMapper.
 */
package org.melrovex.history.server.db;

import java.util.stream.Stream;

import org.sonar.db.BaseMyBatisConfExtension;
import org.sonar.db.TypeHandlerRegistration;
import org.melrovex.history.server.db.binding.TypeHandlers;
import org.melrovex.history.server.db.mapper.IssueCountDimensionsMapper;
import org.melrovex.history.server.db.mapper.IssueCountHistoryMapper;
import org.melrovex.history.server.db.mapper.IssueTtrHistoryMapper;
import org.melrovex.history.server.db.mapper.MeasureHistoryMapper;
import org.melrovex.history.server.db.mapper.MeasureKeyMappingMapper;
import org.melrovex.history.server.db.mapper.PrResolutionHistoryMapper;

public class HistoryMyBatisConfExtension implements BaseMyBatisConfExtension {

  /**
   * Mapper class chosen by whoever builds this extension; it is registered alongside the fixed
   * mappers.
   */
  private final Class<?> issueTtrHistoryMapperFragmentsClass;

  public HistoryMyBatisConfExtension(Class<?> issueTtrHistoryMapperFragmentsClass) {
    this.issueTtrHistoryMapperFragmentsClass = issueTtrHistoryMapperFragmentsClass;
  }

  @Override
  public Stream<TypeHandlerRegistration> getTypeHandlerRegistrations() {
    // Handlers come from TypeHandlers.defaults(), so binding types such as the Column wrappers
    // work only if that registry includes their handlers.
    return TypeHandlers.defaults().registrations();
  }

  @Override
  public Stream<Class<?>> getMapperClasses() {
    // A new history mapper must be added to this stream, or MyBatis will not know about it.
    return Stream.of(
      IssueCountDimensionsMapper.class,
      IssueCountHistoryMapper.class,
      issueTtrHistoryMapperFragmentsClass,
      IssueTtrHistoryMapper.class,
      PrResolutionHistoryMapper.class,
      MeasureHistoryMapper.class,
      MeasureKeyMappingMapper.class);
  }

}
