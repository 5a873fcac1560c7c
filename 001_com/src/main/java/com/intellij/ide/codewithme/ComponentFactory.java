package com.intellij.ide.codewithme;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Texts of the code-with-me pages; a key the bundle does not hold comes back as the key itself. */
public final class ComponentFactory {
    private static final String BUNDLE = "messages.CodeWithMeBundle";

    private ComponentFactory() {
    }

    public static String message(String key, long seed, Object... params) {
        String pattern;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
            pattern = bundle.containsKey(key) ? bundle.getString(key) : key;
        } catch (MissingResourceException e) {
            pattern = key;
        }
        return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
    }
}
