package com.intellij.ide.V;

// The state that the licence data classes set and ask for.
public final class F {
  private static volatile String state;

  public static void V(String value) {
    state = value;
  }

  public static String X() {
    return state;
  }
}
