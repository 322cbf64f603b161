/*
 * MyBatis type handler that stores a ColumnEntityId as a plain string column and rebuilds the
 * wrapper when reading by column name, by index or from a callable statement. BaseTypeHandler
 * deals with null parameters itself, so setNonNullParameter only ever sees a non-null wrapper.
 */
package org.melrovex.history.server.db.binding;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public final class ColumnEntityIdHandler extends BaseTypeHandler<ColumnEntityId> {

  @Override
  public void setNonNullParameter(PreparedStatement ps, int i, ColumnEntityId parameter, JdbcType jdbcType)
    throws SQLException {
    ps.setString(i, parameter.value());
  }

  @Override
  public ColumnEntityId getNullableResult(ResultSet rs, String columnName) throws SQLException {
    return fromValue(rs.getString(columnName));
  }

  @Override
  public ColumnEntityId getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
    return fromValue(rs.getString(columnIndex));
  }

  @Override
  public ColumnEntityId getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
    return fromValue(cs.getString(columnIndex));
  }

  /**
   * SQL NULL becomes a null result rather than a wrapper, because the record's constructor throws
   * on a null value.
   */
  private static ColumnEntityId fromValue(String value) {
    return value == null ? null : new ColumnEntityId(value);
  }
}
