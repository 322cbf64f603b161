package org.melrovex.history.host;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.api.ProjectDirectory;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.ProjectBranch;

/**
 * Stands in for the host server: answers the project directory from the host tables. The caller
 * may see the projects marked visible.
 */
public class HostProjectDirectory implements ProjectDirectory {

  private static final String MAIN_BRANCHES = "SELECT b.uuid, p.project_key, p.name, b.name FROM host_branches b"
    + " JOIN host_projects p ON p.project_key = b.project_key WHERE b.is_main";

  private final DataSource dataSource;

  public HostProjectDirectory(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  @Override
  public String findEntityId(String key, EntityType entityType) {
    List<String> ids = entityType == EntityType.PROJECT_BRANCH
      ? query("SELECT uuid FROM host_branches WHERE is_main AND project_key = ?", List.of(key), resultSet -> resultSet.getString(1))
      : query("SELECT collection_key FROM host_collections WHERE collection_key = ? AND collection_type = ?",
        List.of(key, entityType.name()), resultSet -> resultSet.getString(1));
    if (ids.isEmpty()) {
      throw new IllegalArgumentException("No %s with key '%s'".formatted(entityType, key));
    }
    return ids.getFirst();
  }

  @Override
  public List<ProjectBranch> findBranches(@Nullable String collectionKey, @Nullable EntityType collectionType) {
    if (collectionKey == null) {
      return query(MAIN_BRANCHES + " ORDER BY b.uuid", List.of(), HostProjectDirectory::toBranch);
    }
    return query(MAIN_BRANCHES + " AND p.project_key IN (SELECT m.project_key FROM host_collection_projects m"
      + " JOIN host_collections c ON c.collection_key = m.collection_key WHERE c.collection_key = ? AND c.collection_type = ?)"
      + " ORDER BY b.uuid",
      List.of(collectionKey, collectionType == null ? "" : collectionType.name()), HostProjectDirectory::toBranch);
  }

  @Override
  public Set<String> findVisibleBranchIds(List<ProjectBranch> branches) {
    Set<String> wanted = new HashSet<>(branches.stream().map(ProjectBranch::branchId).toList());
    Set<String> visible = new HashSet<>(query("SELECT b.uuid FROM host_branches b JOIN host_projects p ON p.project_key = b.project_key"
      + " WHERE p.visible", List.of(), resultSet -> resultSet.getString(1)));
    visible.retainAll(wanted);
    return visible;
  }

  private static ProjectBranch toBranch(ResultSet resultSet) throws SQLException {
    return new ProjectBranch(resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4));
  }

  private interface RowReader<T> {
    T read(ResultSet resultSet) throws SQLException;
  }

  private <T> List<T> query(String sql, List<String> parameters, RowReader<T> reader) {
    try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
      for (int i = 0; i < parameters.size(); i++) {
        statement.setString(i + 1, parameters.get(i));
      }
      List<T> rows = new ArrayList<>();
      try (ResultSet resultSet = statement.executeQuery()) {
        while (resultSet.next()) {
          rows.add(reader.read(resultSet));
        }
      }
      return rows;
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }
}
