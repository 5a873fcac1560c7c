package com.intellij.ide.V.g;

// The state that the licence check asks for first.
public final class T {
  private static volatile String[] state;

  public static String[] V() {
    return state;
  }
}
