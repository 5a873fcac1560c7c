package com.intellij.ide.notifications;

import com.intellij.ide.codewithme.ui.model.TrustSettings;

import javax.swing.JLabel;

/** Shows, beside an option, the trust settings it stands under. */
public class StateIndicator extends JLabel {
    private final TrustSettings settings;

    public StateIndicator(long key, TrustSettings settings) {
        this.settings = settings;
    }
}
