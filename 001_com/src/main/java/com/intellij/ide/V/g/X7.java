package com.intellij.ide.V.g;

// A licence id taken apart.
final class X7 {
  final String id;

  X7(String id) {
    this.id = id;
  }
}
