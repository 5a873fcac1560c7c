package com.intellij.ide.codewithme.settings;

import com.intellij.openapi.options.Configurable;

import javax.swing.JComponent;

/** The access settings page, as the IDE finds it through plugin.xml. */
public final class AccessConfigurable implements Configurable {
    private AccessSettingsPanel panel;

    @Override
    public String getDisplayName() {
        return page().getTitle();
    }

    @Override
    public JComponent createComponent() {
        return page().getPanel();
    }

    @Override
    public boolean isModified() {
        return false;
    }

    // The page hands each change to its model as it is made; nothing is left to apply.
    @Override
    public void apply() {
    }

    private AccessSettingsPanel page() {
        if (panel == null) {
            // The page's key is hidden with its string table.
            panel = new AccessSettingsPanel((short) 0, this::apply, 0, 0);
        }
        return panel;
    }
}
