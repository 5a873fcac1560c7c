// Stand-in for the IDE host: a component that can be made active.
package com.intellij.ui;

import javax.swing.JComponent;

public interface ActiveComponent {
  void setActive(boolean active);
  JComponent getComponent();
}
