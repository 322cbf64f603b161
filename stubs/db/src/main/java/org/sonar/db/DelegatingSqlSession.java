// Stands in for the host server's database layer.
package org.sonar.db;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.cursor.Cursor;
import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;

/** Passes every call to a wrapped MyBatis session. */
@SuppressWarnings("rawtypes")
abstract class DelegatingSqlSession implements SqlSession {

  private final SqlSession delegate;

  DelegatingSqlSession(SqlSession delegate) {
    this.delegate = delegate;
  }

  @Override public <T> T selectOne(String statement) { return delegate.selectOne(statement); }
  @Override public <T> T selectOne(String statement, Object parameter) { return delegate.selectOne(statement, parameter); }
  @Override public <E> List<E> selectList(String statement) { return delegate.selectList(statement); }
  @Override public <E> List<E> selectList(String statement, Object parameter) { return delegate.selectList(statement, parameter); }
  @Override public <E> List<E> selectList(String statement, Object parameter, RowBounds rowBounds) { return delegate.selectList(statement, parameter, rowBounds); }
  @Override public <K, V> Map<K, V> selectMap(String statement, String mapKey) { return delegate.selectMap(statement, mapKey); }
  @Override public <K, V> Map<K, V> selectMap(String statement, Object parameter, String mapKey) { return delegate.selectMap(statement, parameter, mapKey); }
  @Override public <K, V> Map<K, V> selectMap(String statement, Object parameter, String mapKey, RowBounds rowBounds) { return delegate.selectMap(statement, parameter, mapKey, rowBounds); }
  @Override public <T> Cursor<T> selectCursor(String statement) { return delegate.selectCursor(statement); }
  @Override public <T> Cursor<T> selectCursor(String statement, Object parameter) { return delegate.selectCursor(statement, parameter); }
  @Override public <T> Cursor<T> selectCursor(String statement, Object parameter, RowBounds rowBounds) { return delegate.selectCursor(statement, parameter, rowBounds); }
  @Override public void select(String statement, Object parameter, ResultHandler handler) { delegate.select(statement, parameter, handler); }
  @Override public void select(String statement, ResultHandler handler) { delegate.select(statement, handler); }
  @Override public void select(String statement, Object parameter, RowBounds rowBounds, ResultHandler handler) { delegate.select(statement, parameter, rowBounds, handler); }
  @Override public int insert(String statement) { return delegate.insert(statement); }
  @Override public int insert(String statement, Object parameter) { return delegate.insert(statement, parameter); }
  @Override public int update(String statement) { return delegate.update(statement); }
  @Override public int update(String statement, Object parameter) { return delegate.update(statement, parameter); }
  @Override public int delete(String statement) { return delegate.delete(statement); }
  @Override public int delete(String statement, Object parameter) { return delegate.delete(statement, parameter); }
  @Override public void commit() { delegate.commit(); }
  @Override public void commit(boolean force) { delegate.commit(force); }
  @Override public void rollback() { delegate.rollback(); }
  @Override public void rollback(boolean force) { delegate.rollback(force); }
  @Override public List<BatchResult> flushStatements() { return delegate.flushStatements(); }
  @Override public void close() { delegate.close(); }
  @Override public void clearCache() { delegate.clearCache(); }
  @Override public Configuration getConfiguration() { return delegate.getConfiguration(); }
  @Override public <T> T getMapper(Class<T> type) { return delegate.getMapper(type); }
  @Override public Connection getConnection() { return delegate.getConnection(); }
}
