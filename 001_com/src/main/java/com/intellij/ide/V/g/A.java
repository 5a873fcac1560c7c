package com.intellij.ide.V.g;

// The licence is refused.
public class A extends RuntimeException {
  public A(String message) {
    super(message);
  }
}
