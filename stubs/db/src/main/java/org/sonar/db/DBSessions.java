// Stands in for the host server's database layer.
package org.sonar.db;

import org.apache.ibatis.session.ExecutorType;

/** Opens sessions on {@link MyBatis}; none auto-commits. */
public class DBSessions {

  private final MyBatis myBatis;

  public DBSessions(MyBatis myBatis) {
    this.myBatis = myBatis;
  }

  public DbSession openReadWriteSession() {
    return new DbSession(myBatis.openSession(ExecutorType.SIMPLE));
  }

  public DbSession openReadWriteSessionWithBatchMode() {
    return new DbSession(myBatis.openSession(ExecutorType.BATCH));
  }

  public ReaderDbSession openReadOnlySession() {
    return new ReaderDbSession(myBatis.openSession(ExecutorType.SIMPLE));
  }
}
