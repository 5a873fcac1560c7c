package com.intellij.ide.access;

/** Tells which items a record accepts. */
@FunctionalInterface
public interface Filter {
    boolean accept(Object item);
}
