// Stand-in for the IDE host: a settings page with an id that the settings dialog finds it by.
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();
}
