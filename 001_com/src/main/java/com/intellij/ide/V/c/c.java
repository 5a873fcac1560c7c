package com.intellij.ide.V.c;

import com.intellij.ide.V.g.XN;

// An action of a licence notification: its label and its link.
final class c implements XN {
  final String label;
  final String value;

  c(String label, String value) {
    this.label = label;
    this.value = value;
  }
}
