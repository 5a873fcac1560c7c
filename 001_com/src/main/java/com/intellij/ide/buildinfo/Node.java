package com.intellij.ide.buildinfo;

/** An item with a holder of its own. */
public interface Node {
}
