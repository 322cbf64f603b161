/*
 * MyBatis type handler that stores a ColumnEntityType as the enum constant's name and reads it
 * back with EntityType.valueOf. Reading is exact and case-sensitive: stored text that is not a
 * current constant name makes valueOf throw IllegalArgumentException. Renaming a constant
 * therefore breaks reads of rows that were already written.
 */
package org.melrovex.history.server.db.binding;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.melrovex.history.model.EntityType;

public final class ColumnEntityTypeHandler extends BaseTypeHandler<ColumnEntityType> {

  @Override
  public void setNonNullParameter(PreparedStatement ps, int i, ColumnEntityType parameter, JdbcType jdbcType)
    throws SQLException {
    ps.setString(i, parameter.value().name());
  }

  @Override
  public ColumnEntityType getNullableResult(ResultSet rs, String columnName) throws SQLException {
    return fromValue(rs.getString(columnName));
  }

  @Override
  public ColumnEntityType getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
    return fromValue(rs.getString(columnIndex));
  }

  @Override
  public ColumnEntityType getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
    return fromValue(cs.getString(columnIndex));
  }

  private static ColumnEntityType fromValue(String value) {
    // A null column yields null, while any other text must match a constant name exactly.
    return value == null ? null : new ColumnEntityType(EntityType.valueOf(value));
  }
}
