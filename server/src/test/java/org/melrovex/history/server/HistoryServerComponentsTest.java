/*
 * Checks that the test container holds exactly one bean for each class in the combined component
 * list, and that the main component list has no duplicates and includes both the recording and the
 * query lists.
 */
package org.melrovex.history.server;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class HistoryServerComponentsTest {

  @Test
  void container_creates_every_registered_component_once() {
    try (var context = HistoryTestContainer.start()) {
      for (Class<?> component : HistoryTestContainer.allComponents()) {
        assertThat(context.getBeansOfType(component)).as(component.getSimpleName()).hasSize(1);
      }
    }
  }

  @Test
  void components_keeps_each_class_once() {
    var components = HistoryServerComponents.components();

    assertThat(components).doesNotHaveDuplicates()
      .containsAll(HistoryServerComponents.recordingComponents())
      .containsAll(HistoryServerComponents.queryComponents());
  }
}
