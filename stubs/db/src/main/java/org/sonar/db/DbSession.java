// Stands in for the host server's database layer.
package org.sonar.db;

import org.apache.ibatis.session.SqlSession;

/** A read-write session. */
public class DbSession extends DelegatingSqlSession {

  public DbSession(SqlSession delegate) {
    super(delegate);
  }
}
