package com.intellij.ide.codewithme.ui.model;

/** Who may do what in a shared session; the access page's button performs its action. */
@FunctionalInterface
public interface AccessModel extends ServerInfo {
    void performAction();
}
