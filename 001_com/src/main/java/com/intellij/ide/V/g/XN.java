package com.intellij.ide.V.g;

// An action offered with a licence notification.
public interface XN {
}
