package com.intellij.ide.buildinfo;

/** What a record describes of one entry: its name, id, title, description, order, path and type. */
public final class Descriptor {
    private final String name;
    private final long id;
    private final String title;
    private final String description;
    private final int order;
    private final long key;
    private final String path;
    private final String mimeType;
    private final String extra;

    public Descriptor(String name, long id, String title, String description, int order, long key, String path,
                      String mimeType, String extra) {
        this.name = name;
        this.id = id;
        this.title = title;
        this.description = description;
        this.order = order;
        this.key = key;
        this.path = path;
        this.mimeType = mimeType;
        this.extra = extra;
    }
}
