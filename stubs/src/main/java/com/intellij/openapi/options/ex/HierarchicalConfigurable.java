// Stand-in for the IDE host: a settings page placed under the page named by its parent id.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.SearchableConfigurable;

public interface HierarchicalConfigurable extends SearchableConfigurable {
  String getParentId();

  /** The page that stands for this one once [configurable] is added to it. */
  HierarchicalConfigurable addChild(Configurable configurable);
}
