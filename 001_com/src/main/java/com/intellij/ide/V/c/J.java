/*
 * Holds a licence notification's kind, content, title, id and actions as given; the constructor
 * stores the list itself, not a copy.
 */
package com.intellij.ide.V.c;

import com.intellij.ide.V.g.Q;
import com.intellij.ide.V.g.XS;

import java.util.List;

// A licence notification read from its XML text.
final class J implements XS {
  final Q kind;
  final String content;
  final String title;
  final String id;
  final List actions;

  J(Q kind, String content, String title, String id, List actions) {
    this.kind = kind;
    this.content = content;
    this.title = title;
    this.id = id;
    this.actions = actions;
  }
}
