/*
 * Declares what a session record answers: whether a key is enabled, its status, session, count and
 * timestamp, plus factories for feature items, descriptors and an item filter.
 */
package com.intellij.ide.access;

import com.intellij.common.feature.FeatureGate;
import com.intellij.ide.buildinfo.Descriptor;
import com.intellij.ide.buildinfo.Status;

import java.util.Date;

/** A record of what a session may use, until when. */
public interface Record {
    /**
     * Several lookups take their key in three parts (short, int, int); getCount and getTimestamp
     * take a single long.
     */
    boolean isEnabled(short high, int mid, int low);

    FeatureGate createItem(String name, long seed);

    Descriptor createDescriptor(String name, long id, String title, String description, int order, String path,
                                long seed, String mimeType, String extra);

    Filter matcher();

    Status getStatus(short high, int mid, int low);

    int getCount(long key);

    Session getSession(short high, int mid, int low);

    Date getTimestamp(long key);
}
