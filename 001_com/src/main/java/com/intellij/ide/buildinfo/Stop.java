package com.intellij.ide.buildinfo;

/** Thrown when a check ends the use of a record. */
public class Stop extends RuntimeException {
}
