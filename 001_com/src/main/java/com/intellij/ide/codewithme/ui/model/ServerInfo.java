package com.intellij.ide.codewithme.ui.model;

/** What a settings section shows of the host. */
public interface ServerInfo {
}
