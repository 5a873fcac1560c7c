// Stand-in for the IDE host: a settings page; the IDE finds one through its `applicationConfigurable` entry in plugin.xml.
package com.intellij.openapi.options;

import java.awt.Component;
import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  JComponent createComponent();

  boolean isModified();

  void apply();

  default void reset() {
  }

  default void disposeUIResources() {
  }

  /** A page that puts a component of its own at the top of the settings dialog while it is shown. */
  interface TopComponentProvider {
    default boolean isAvailable() {
      return true;
    }

    Component getCenterComponent(TopComponentController controller);
  }

  /** What a top component may change in the settings dialog. */
  interface TopComponentController {
    void setLeftComponent(Component component);

    void showProgress(boolean start);

    void showProject(boolean hasProject);
  }

  /** A page that tells itself whether it belongs to a project or to the application. */
  interface VariableProjectAppLevel {
    boolean isProjectLevel();
  }

  /** A page the dialog does not wrap in a scroll pane. */
  interface NoScroll {
  }

  /** A page the dialog shows without a margin. */
  interface NoMargin {
  }

  /** A page that tells whether it stands for a page of [type] (a page shown for another one). */
  interface ClassCastChecker {
    <T> boolean tryToCast(Class<T> type);
  }
}
