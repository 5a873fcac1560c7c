package com.intellij.ide.buildinfo;

/** The state of a record. */
public interface Status {
}
