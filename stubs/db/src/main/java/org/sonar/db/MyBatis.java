// Stands in for the host server's database layer.
package org.sonar.db;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.type.JdbcType;

/**
 * Builds the session factory on a data source from every extension's type handlers and mappers
 * (each mapper's XML is loaded from beside its interface).
 */
public class MyBatis {

  private final SqlSessionFactory sessionFactory;

  public MyBatis(DataSource dataSource, BaseMyBatisConfExtension[] extensions) {
    var configuration = new Configuration(new Environment("history", new JdbcTransactionFactory(), dataSource));
    configuration.setMapUnderscoreToCamelCase(true);
    configuration.setArgNameBasedConstructorAutoMapping(true);
    configuration.setJdbcTypeForNull(JdbcType.NULL);
    for (var extension : extensions) {
      extension.getTypeHandlerRegistrations().forEach(r -> r.register(configuration.getTypeHandlerRegistry()));
    }
    for (var extension : extensions) {
      extension.getMapperClasses().forEach(configuration::addMapper);
    }
    sessionFactory = new SqlSessionFactoryBuilder().build(configuration);
  }

  public SqlSession openSession(ExecutorType executorType) {
    return sessionFactory.openSession(executorType, false);
  }
}
