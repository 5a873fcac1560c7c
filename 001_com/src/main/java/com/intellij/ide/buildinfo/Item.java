package com.intellij.ide.buildinfo;

import com.intellij.common.feature.FeatureGate;

import java.util.Date;

/** A named feature of a session, valid from one date to another. */
public final class Item implements FeatureGate {
    private final String name;
    private final long key;
    private final String sessionName;
    private final Date from;
    private final Date until;

    public Item(String name, long key, String sessionName, Date from, Date until) {
        this.name = name;
        this.key = key;
        this.sessionName = sessionName;
        this.from = from;
        this.until = until;
    }
}
