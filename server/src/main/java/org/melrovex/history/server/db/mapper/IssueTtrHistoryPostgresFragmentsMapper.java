package org.melrovex.history.server.db.mapper;

/**
 * Holds the PostgreSQL SQL fragments that IssueTtrHistoryMapper.xml includes. It declares no
 * statements; its XML carries only fragments.
 */
public interface IssueTtrHistoryPostgresFragmentsMapper {
}
