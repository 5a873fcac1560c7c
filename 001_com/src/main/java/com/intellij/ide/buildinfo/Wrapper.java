package com.intellij.ide.buildinfo;

/** An item that wraps another. */
public interface Wrapper {
}
