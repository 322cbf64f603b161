/*
 * Builds a Spring context for the history server on a PostgreSQL database chosen by system
 * property, environment variable or a local default, after running the schema script on it. It
 * also offers JDBC helpers that tests use to truncate tables, run raw SQL and read rows back as
 * strings. Each helper opens and closes its own connection and rethrows checked failures as
 * IllegalStateException.
 */
package org.melrovex.history.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.melrovex.history.server.bean.HistoryServerPlatformLevel1Module;
import org.melrovex.history.server.db.mapper.IssueTtrHistoryPostgresFragmentsMapper;
import org.sonar.db.DBSessions;
import org.sonar.db.MyBatis;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Builds the Spring container the way the host does, on the local PostgreSQL, with the history
 * schema applied.
 */
public final class HistoryTestContainer {

  private HistoryTestContainer() {
  }

  /**
   * A LinkedHashSet keeps first-listed order and lets a class that appears in several lists be
   * registered only once, which HistoryServerComponentsTest expects.
   */
  public static List<Class<?>> allComponents() {
    Set<Class<?>> classes = new LinkedHashSet<>(HistoryServerComponents.components());
    classes.addAll(HistoryServerComponents.pullRequestResolutionComponents());
    classes.addAll(HistoryServerComponents.pullRequestResolutionQueryComponents());
    classes.addAll(PullRequestAnalysisHistoryComponents.components());
    return List.copyOf(classes);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static AnnotationConfigApplicationContext start() {
    // The schema script runs before any bean exists, on the same data source instance that the
    // context receives.
    DataSource dataSource = dataSource();
    runSqlResource(dataSource, "/org/melrovex/history/server/db/history-schema.sql");
    var context = new AnnotationConfigApplicationContext();
    context.registerBean(DataSource.class, () -> dataSource);
    context.registerBean(MyBatis.class);
    context.registerBean(DBSessions.class);
    // Platform module components come as ready objects, so each one is registered under its
    // runtime class with a supplier that returns that instance; the raw cast lets a Class<?> pair
    // with an Object supplier.
    for (Object component : HistoryServerPlatformLevel1Module.components(IssueTtrHistoryPostgresFragmentsMapper.class)) {
      context.registerBean((Class) component.getClass(), () -> component);
    }
    allComponents().forEach(context::registerBean);
    // Every registration has to come before refresh, which creates the beans; the caller owns the
    // returned context and must close it.
    context.refresh();
    return context;
  }

  public static DataSource dataSource() {
    // Each call builds a new pool, and the password is always empty.
    return new PooledDataSource("org.postgresql.Driver",
      setting("history.jdbc.url", "HISTORY_JDBC_URL", "jdbc:postgresql://localhost:5432/test"),
      setting("history.jdbc.user", "HISTORY_JDBC_USER", "postgres"), "");
  }

  /**
   * Empties the given tables.
   */
  public static void clean(DataSource dataSource, String... tables) {
    // For tables a and b this runs "TRUNCATE a, b"; with no names the statement is incomplete and
    // fails as IllegalStateException.
    runSql(dataSource, "TRUNCATE " + String.join(", ", tables));
  }

  public static void runSqlResource(DataSource dataSource, String resource) {
    try (InputStream in = HistoryTestContainer.class.getResourceAsStream(resource)) {
      runSql(dataSource, new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The rows the query returns, each as its columns joined by '|'.
   */
  public static List<String> rows(DataSource dataSource, String sql) {
    try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement();
      ResultSet resultSet = statement.executeQuery(sql)) {
      List<String> rows = new ArrayList<>();
      while (resultSet.next()) {
        List<String> row = new ArrayList<>();
        // JDBC columns are numbered from 1, and an SQL NULL is joined as the text "null", so a row
        // (1, NULL) reads "1|null".
        for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
          row.add(resultSet.getString(i));
        }
        rows.add(String.join("|", row));
      }
      return rows;
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  public static void runSql(DataSource dataSource, String sql) {
    try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
      statement.execute(sql);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String setting(String property, String environment, String defaultValue) {
    // A system property wins over the environment variable, and the environment variable wins over
    // the default.
    String value = System.getProperty(property, System.getenv(environment));
    return value == null ? defaultValue : value;
  }
}
