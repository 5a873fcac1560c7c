package com.intellij.ide.codewithme.ui.model;

/** A guest whose permissions are being changed. */
public interface PermissionHolder {
}
