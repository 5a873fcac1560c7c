// Stand-in for the IDE host: a settings page; the IDE finds one through its `applicationConfigurable` entry in plugin.xml.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  JComponent createComponent();

  boolean isModified();

  void apply();
}
