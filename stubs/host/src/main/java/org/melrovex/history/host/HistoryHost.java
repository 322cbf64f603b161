package org.melrovex.history.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.melrovex.history.server.HistoryServerComponents;
import org.melrovex.history.server.PullRequestAnalysisHistoryComponents;
import org.melrovex.history.server.bean.HistoryServerPlatformLevel1Module;
import org.melrovex.history.server.db.mapper.IssueTtrHistoryPostgresFragmentsMapper;
import org.sonar.db.DBSessions;
import org.sonar.db.MyBatis;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Stands in for the host server: builds the Spring container from the history component lists with
 * the database beans, applies the schema, loads the project directory and serves HTTP. Usage:
 * {@code HistoryHost <directory.json>}; the port is the setting history.http.port (default 8080).
 */
public final class HistoryHost {

  private HistoryHost() {
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("Usage: HistoryHost <directory.json>");
      System.exit(2);
    }
    Tomcat tomcat = start(dataSource(), Path.of(args[0]), Integer.parseInt(setting("history.http.port", "HISTORY_HTTP_PORT", "8080")));
    tomcat.getServer().await();
  }

  /**
   * Starts serving on the port (0 picks a free one) and returns the running server.
   */
  public static Tomcat start(DataSource dataSource, Path directoryFile, int port) throws IOException, LifecycleException {
    runSqlResource(dataSource, "/org/melrovex/history/server/db/history-schema.sql");
    runSqlResource(dataSource, "/org/melrovex/history/host/host-directory.sql");
    HostDirectoryLoader.load(dataSource, directoryFile);

    Tomcat tomcat = new Tomcat();
    tomcat.setPort(port);
    tomcat.setBaseDir(System.getProperty("java.io.tmpdir"));
    var context = tomcat.addContext("", null);
    // The classes come from this class's loader, which is not the system one when run by a build tool.
    context.setParentClassLoader(HistoryHost.class.getClassLoader());
    Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(createContext(dataSource))).setLoadOnStartup(1);
    context.addServletMappingDecoded("/", "dispatcher");
    tomcat.getConnector();
    tomcat.start();
    return tomcat;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static GenericWebApplicationContext createContext(DataSource dataSource) {
    var context = new GenericWebApplicationContext();
    context.registerBean(WebConfig.class);
    context.registerBean(DataSource.class, () -> dataSource);
    context.registerBean(MyBatis.class);
    context.registerBean(DBSessions.class);
    context.registerBean(HostProjectDirectory.class);
    for (Object component : HistoryServerPlatformLevel1Module.components(IssueTtrHistoryPostgresFragmentsMapper.class)) {
      context.registerBean((Class) component.getClass(), () -> component);
    }
    Set<Class<?>> components = new LinkedHashSet<>(HistoryServerComponents.components());
    components.addAll(HistoryServerComponents.pullRequestResolutionComponents());
    components.addAll(HistoryServerComponents.pullRequestResolutionQueryComponents());
    components.addAll(PullRequestAnalysisHistoryComponents.components());
    components.forEach(context::registerBean);
    new ClassPathBeanDefinitionScanner(context).scan("org.melrovex.history.api");
    return context;
  }

  public static DataSource dataSource() {
    return new PooledDataSource("org.postgresql.Driver",
      setting("history.jdbc.url", "HISTORY_JDBC_URL", "jdbc:postgresql://localhost:5432/test"),
      setting("history.jdbc.user", "HISTORY_JDBC_USER", "postgres"), "");
  }

  private static void runSqlResource(DataSource dataSource, String resource) throws IOException {
    try (InputStream in = HistoryHost.class.getResourceAsStream(resource);
      Connection connection = dataSource.getConnection();
      Statement statement = connection.createStatement()) {
      statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (SQLException e) {
      throw new IllegalStateException("Cannot apply " + resource, e);
    }
  }

  private static String setting(String property, String environment, String defaultValue) {
    String value = System.getProperty(property, System.getenv(environment));
    return value == null ? defaultValue : value;
  }

  /**
   * JSON writes dates as ISO-8601 strings.
   */
  @Configuration
  @EnableWebMvc
  static class WebConfig implements WebMvcConfigurer {

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
      converters.add(new MappingJackson2HttpMessageConverter(JsonMapper.builder()
        .addModule(new JavaTimeModule())
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        .build()));
    }
  }
}
