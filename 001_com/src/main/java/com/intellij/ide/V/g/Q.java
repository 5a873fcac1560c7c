package com.intellij.ide.V.g;

// The kind of a licence notification.
public final class Q {
}
