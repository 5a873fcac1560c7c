package com.intellij.ide.codewithme.settings;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/** A settings page over a model: its title and the panel it builds. */
abstract class SettingsPanelBase<M> {
    private final long key;
    private final M model;
    private final String title;

    SettingsPanelBase(long key, @NotNull M model, @NotNull String title) {
        this.key = key;
        this.model = model;
        this.title = title;
    }

    abstract @NotNull JPanel createPanel(long key);

    @NotNull JPanel getPanel() {
        return createPanel(key);
    }

    @NotNull String getTitle() {
        return title;
    }
}
