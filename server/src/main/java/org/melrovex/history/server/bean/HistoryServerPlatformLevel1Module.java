/*
 * Returns a single HistoryMyBatisConfExtension, built around the caller-supplied class, which that
 * extension registers as an additional mapper.
 */
package org.melrovex.history.server.bean;

import java.util.List;

import org.melrovex.history.server.db.HistoryMyBatisConfExtension;

public class HistoryServerPlatformLevel1Module {

  private HistoryServerPlatformLevel1Module() {
  }

  public static List<Object> components(Class<?> issueTtrHistoryMapperFragmentsClass) {
    return List.of(new HistoryMyBatisConfExtension(issueTtrHistoryMapperFragmentsClass));
  }
}
