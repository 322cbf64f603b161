package org.melrovex.history.model;

/**
 * What a history row belongs to. Stored by constant name.
 */
public enum EntityType {
  PROJECT_BRANCH,
  PORTFOLIO,
  APPLICATION,
  ORGANIZATION
}
