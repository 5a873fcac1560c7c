package com.intellij.ide.buildinfo;

/** The token a holder is compared with. */
public final class Token {
}
