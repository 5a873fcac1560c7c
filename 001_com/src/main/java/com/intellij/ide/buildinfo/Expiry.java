package com.intellij.ide.buildinfo;

import java.util.Date;

/** Thrown when an item is out of date. */
public class Expiry extends RuntimeException {
    private final Date date;

    public Expiry(Date date, short high, int mid, int low) {
        super(String.valueOf(date));
        this.date = date;
    }
}
