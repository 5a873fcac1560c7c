package com.intellij.ide.V.g;

// A licence notification read from its XML text.
public interface XS {
}
