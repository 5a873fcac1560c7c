// Stand-in for the IDE host: a settings page ordered among its siblings by weight.
package com.intellij.openapi.options.ex;

public interface Weighted {
  int getWeight();
}
