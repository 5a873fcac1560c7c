package com.intellij.ide.cache;

/** The tokens that select the checked branches of a cache entry; none are given. */
final class FlowGuard {
    private static String[] tokens;

    private FlowGuard() {
    }

    static String[] tokens() {
        return tokens;
    }
}
