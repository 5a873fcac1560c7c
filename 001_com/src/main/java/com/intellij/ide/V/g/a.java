package com.intellij.ide.V.g;

// The licence is refused.
public class a extends RuntimeException {
  public a(String message) {
    super(message);
  }
}
