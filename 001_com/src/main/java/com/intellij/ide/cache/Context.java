package com.intellij.ide.cache;

/** Where a cache entry reads its session, dates, count and whether it is enabled. */
public interface Context {
}
