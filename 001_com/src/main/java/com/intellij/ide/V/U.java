package com.intellij.ide.V;

// Decides whether a licence is in force; throws when it is refused.
public interface U {
  boolean V(Object licence);
}
