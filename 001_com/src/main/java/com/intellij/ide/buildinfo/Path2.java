package com.intellij.ide.buildinfo;

/** A location given as a path. */
public final class Path2 {
    private final String path;

    public Path2(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
