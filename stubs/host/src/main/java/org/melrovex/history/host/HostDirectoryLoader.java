package org.melrovex.history.host;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stands in for the host server: loads its project directory from a JSON file into the host
 * tables, replacing what they held.
 */
final class HostDirectoryLoader {

  record Branch(String uuid, String name, boolean main) {
  }

  record Project(String key, String name, boolean visible, List<Branch> branches) {
  }

  record Collection(String key, String type, List<String> projects) {
  }

  record Directory(List<Project> projects, List<Collection> collections) {
  }

  private HostDirectoryLoader() {
  }

  static void load(DataSource dataSource, Path file) throws IOException {
    Directory directory = new ObjectMapper().readValue(file.toFile(), Directory.class);
    try (Connection connection = dataSource.getConnection()) {
      connection.setAutoCommit(false);
      try (Statement statement = connection.createStatement()) {
        statement.execute("TRUNCATE host_projects, host_branches, host_collections, host_collection_projects");
      }
      try (PreparedStatement project = connection.prepareStatement("INSERT INTO host_projects (project_key, name, visible) VALUES (?, ?, ?)");
        PreparedStatement branch = connection.prepareStatement("INSERT INTO host_branches (uuid, project_key, name, is_main) VALUES (?, ?, ?, ?)")) {
        for (Project p : directory.projects()) {
          project.setString(1, p.key());
          project.setString(2, p.name());
          project.setBoolean(3, p.visible());
          project.executeUpdate();
          for (Branch b : p.branches()) {
            branch.setString(1, b.uuid());
            branch.setString(2, p.key());
            branch.setString(3, b.name());
            branch.setBoolean(4, b.main());
            branch.executeUpdate();
          }
        }
      }
      try (PreparedStatement collection = connection.prepareStatement("INSERT INTO host_collections (collection_key, collection_type) VALUES (?, ?)");
        PreparedStatement member = connection.prepareStatement("INSERT INTO host_collection_projects (collection_key, project_key) VALUES (?, ?)")) {
        for (Collection c : directory.collections() == null ? List.<Collection>of() : directory.collections()) {
          collection.setString(1, c.key());
          collection.setString(2, c.type());
          collection.executeUpdate();
          for (String projectKey : c.projects()) {
            member.setString(1, c.key());
            member.setString(2, projectKey);
            member.executeUpdate();
          }
        }
      }
      connection.commit();
      // The pool hands this connection out again: give it back in auto-commit.
      connection.setAutoCommit(true);
    } catch (SQLException e) {
      throw new IllegalStateException("Cannot load the project directory " + file, e);
    }
  }
}
