-- History tables. Times are epoch milliseconds; entity types are EntityType constant names.

CREATE TABLE IF NOT EXISTS issue_count_dimensions (
  id SERIAL PRIMARY KEY,
  hash VARCHAR(64) NOT NULL UNIQUE,
  clean_code_attribute VARCHAR(255),
  code_scope VARCHAR(255),
  severity VARCHAR(255),
  status VARCHAR(255),
  resolution VARCHAR(255),
  issue_type INTEGER,
  rule_key VARCHAR(512),
  impacts VARCHAR(512) NOT NULL,
  severity_primitive INTEGER NOT NULL,
  maintainability_severity INTEGER NOT NULL,
  reliability_severity INTEGER NOT NULL,
  security_severity INTEGER NOT NULL
);

CREATE TABLE IF NOT EXISTS issue_count_history (
  entity_id VARCHAR(255) NOT NULL,
  entity_type VARCHAR(32) NOT NULL,
  dimension_id INTEGER NOT NULL,
  recorded_at BIGINT NOT NULL,
  issue_count INTEGER NOT NULL,
  PRIMARY KEY (entity_id, entity_type, dimension_id, recorded_at)
);

CREATE TABLE IF NOT EXISTS measure_key_mappings (
  id SERIAL PRIMARY KEY,
  metric_name VARCHAR(255) NOT NULL UNIQUE,
  metric_type VARCHAR(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS measure_history (
  metric_id INTEGER NOT NULL,
  entity_id VARCHAR(255) NOT NULL,
  entity_type VARCHAR(32) NOT NULL,
  recorded_at BIGINT NOT NULL,
  text_value TEXT,
  PRIMARY KEY (entity_id, entity_type, metric_id, recorded_at)
);

CREATE TABLE IF NOT EXISTS issue_ttr_history (
  entity_id VARCHAR(255) NOT NULL,
  entity_type VARCHAR(32) NOT NULL,
  dimension_id INTEGER NOT NULL,
  recorded_at BIGINT NOT NULL,
  total_minutes_to_resolution BIGINT NOT NULL,
  issues_resolved INTEGER NOT NULL,
  total_minutes_to_resolution_recent BIGINT NOT NULL,
  issues_resolved_recent INTEGER NOT NULL,
  PRIMARY KEY (entity_id, entity_type, dimension_id, recorded_at)
);

CREATE TABLE IF NOT EXISTS pr_resolution_history (
  entity_id VARCHAR(255) NOT NULL,
  entity_type VARCHAR(32) NOT NULL,
  dimension_id INTEGER NOT NULL,
  recorded_at BIGINT NOT NULL,
  issues_resolved INTEGER NOT NULL,
  PRIMARY KEY (entity_id, entity_type, dimension_id, recorded_at)
);

CREATE TABLE IF NOT EXISTS pr_analysis_history (
  analysis_id VARCHAR(255) NOT NULL,
  organization_uuid VARCHAR(255) NOT NULL,
  project_uuid VARCHAR(255) NOT NULL,
  pull_request_key VARCHAR(255) NOT NULL,
  pull_request_uuid VARCHAR(255) NOT NULL,
  recorded_at BIGINT NOT NULL,
  PRIMARY KEY (analysis_id, pull_request_uuid)
);
