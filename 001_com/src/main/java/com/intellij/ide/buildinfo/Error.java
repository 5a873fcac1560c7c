package com.intellij.ide.buildinfo;

/** Thrown when an item does not belong to the record that checks it. */
public class Error extends RuntimeException {
    public Error(String message) {
        super(message);
    }
}
