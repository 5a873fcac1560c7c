package com.intellij.ide.codewithme;

import com.intellij.DynamicBundle;

/** Texts of the code-with-me pages; a key the bundle does not hold comes back as the key itself. */
public final class ComponentFactory {
    private static final DynamicBundle BUNDLE = new DynamicBundle("messages.CodeWithMeBundle");

    private ComponentFactory() {
    }

    public static String message(String key, long seed, Object... params) {
        return BUNDLE.getMessage(key, params);
    }
}
