package com.intellij.ide.buildinfo;

/** A name that a holder is compared with. */
public final class Text {
    private final String value;

    public Text(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
