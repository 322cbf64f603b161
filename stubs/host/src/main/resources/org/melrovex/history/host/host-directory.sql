-- Stands in for the host server: its project directory, loaded by the start from a file.
-- A collection is a portfolio or an application; it holds projects, and its history aggregates
-- their main branches.

CREATE TABLE IF NOT EXISTS host_projects (
  project_key VARCHAR(255) PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  visible BOOLEAN NOT NULL
);

CREATE TABLE IF NOT EXISTS host_branches (
  uuid VARCHAR(255) PRIMARY KEY,
  project_key VARCHAR(255) NOT NULL,
  name VARCHAR(255) NOT NULL,
  is_main BOOLEAN NOT NULL
);

CREATE TABLE IF NOT EXISTS host_collections (
  collection_key VARCHAR(255) PRIMARY KEY,
  collection_type VARCHAR(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS host_collection_projects (
  collection_key VARCHAR(255) NOT NULL,
  project_key VARCHAR(255) NOT NULL,
  PRIMARY KEY (collection_key, project_key)
);
