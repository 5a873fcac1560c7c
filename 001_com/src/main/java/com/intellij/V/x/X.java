package com.intellij.V.x;

// Decides whether a licence notification is shown in a dialog.
public interface X {
}
