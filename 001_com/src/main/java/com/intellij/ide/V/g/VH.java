package com.intellij.ide.V.g;

// A licence held by a node of the licence tree.
public interface VH {
}
