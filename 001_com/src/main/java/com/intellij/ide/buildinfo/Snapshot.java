package com.intellij.ide.buildinfo;

import com.intellij.ide.access.Session;

import java.util.Date;

/** The state of a record at one time: its session, dates, text and the file it is kept in. */
public final class Snapshot implements Status {
    private final Session session;
    private final Date from;
    private final Date until;
    private final String text;
    private final String path;
    private final String file;

    public Snapshot(short high, int mid, Session session, Date from, Date until, String text, int low, String path,
                    String file) {
        this.session = session;
        this.from = from;
        this.until = until;
        this.text = text;
        this.path = path;
        this.file = file;
    }
}
