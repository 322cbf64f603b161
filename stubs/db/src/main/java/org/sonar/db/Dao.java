// Stands in for the host server's database layer.
package org.sonar.db;

/** Marker for repository beans. */
public interface Dao {
}
