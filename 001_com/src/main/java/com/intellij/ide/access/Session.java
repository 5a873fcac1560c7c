package com.intellij.ide.access;

/** The session that a record belongs to. */
public interface Session {
}
