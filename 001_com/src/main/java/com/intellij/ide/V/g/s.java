package com.intellij.ide.V.g;

// The licence has expired and may not be used further.
public class s extends RuntimeException {
}
