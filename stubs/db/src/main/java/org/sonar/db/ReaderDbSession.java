// Stands in for the host server's database layer.
package org.sonar.db;

import org.apache.ibatis.session.SqlSession;

/** A session for reading. */
public class ReaderDbSession extends DelegatingSqlSession {

  public ReaderDbSession(SqlSession delegate) {
    super(delegate);
  }
}
