package org.melrovex.history.api;

import java.util.List;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.melrovex.history.model.EntityType;
import org.melrovex.history.model.ProjectBranch;

/**
 * The host's directory of projects, their branches and collections (portfolios and applications),
 * and what the caller may see. The host hands in the implementation.
 */
public interface ProjectDirectory {

  /**
   * The id the history of the entity with this key is stored under: for PROJECT_BRANCH the project's
   * main branch, for a portfolio or an application the collection itself.
   *
   * @throws IllegalArgumentException when the directory holds no such entity
   */
  String findEntityId(String key, EntityType entityType);

  /**
   * The main branches of the projects the collection holds, or of every project when no collection
   * is given.
   */
  List<ProjectBranch> findBranches(@Nullable String collectionKey, @Nullable EntityType collectionType);

  /**
   * The ids of those branches whose project the caller may see.
   */
  Set<String> findVisibleBranchIds(List<ProjectBranch> branches);
}
