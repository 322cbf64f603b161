/*
 * MyBatis mapper behind IssueCountDimensionsRepository, which reads dimensions by key hash and
 * inserts each missing key with its hash.
 */
package org.melrovex.history.server.db.mapper;

import java.util.Collection;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.melrovex.history.model.IssueCountDimension;
import org.melrovex.history.model.IssueCountDimensionKey;

public interface IssueCountDimensionsMapper {

  Set<IssueCountDimension> findByHashes(@Param("hashes") Collection<String> hashes);

  /**
   * The repository passes the key's own computeHash() value as hash.
   */
  void createIfNotExists(@Param("key") IssueCountDimensionKey dimensionKey, @Param("hash") String hash);
}
