package com.intellij.ide.V.g;

// A visitor of the licence information that matches it against a text.
final class Xx {
  final String text;

  Xx(String text) {
    this.text = text;
  }
}
