package com.intellij.ide.V.g;

// A licence that cannot be prolonged once expired.
public interface Xy {
}
