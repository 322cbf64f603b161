/*
 * MyBatis type handler that writes an Instant as epoch milliseconds and reads it back the same
 * way, so no time zone conversion is applied on either side.
 */
package org.melrovex.history.server.db;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * Binds an Instant to and from a BIGINT column of epoch milliseconds, which carries no time zone.
 */
public class UtcInstantTypeHandler extends BaseTypeHandler<Instant> {

  @Override
  public void setNonNullParameter(PreparedStatement ps, int i, Instant parameter, JdbcType jdbcType) throws SQLException {
    // toEpochMilli drops any sub-millisecond precision, and throws ArithmeticException for an
    // instant too far from the epoch to fit in a long.
    ps.setLong(i, parameter.toEpochMilli());
  }

  @Override
  public Instant getNullableResult(ResultSet rs, String columnName) throws SQLException {
    // getLong returns 0 for SQL NULL, so wasNull must be checked to tell a NULL apart from the
    // epoch itself.
    long value = rs.getLong(columnName);
    return rs.wasNull() ? null : Instant.ofEpochMilli(value);
  }

  @Override
  public Instant getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
    long value = rs.getLong(columnIndex);
    return rs.wasNull() ? null : Instant.ofEpochMilli(value);
  }

  @Override
  public Instant getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
    // Same NULL check as the ResultSet overloads, applied to an OUT parameter.
    long value = cs.getLong(columnIndex);
    return cs.wasNull() ? null : Instant.ofEpochMilli(value);
  }
}
