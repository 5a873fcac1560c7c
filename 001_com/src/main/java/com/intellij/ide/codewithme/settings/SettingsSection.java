package com.intellij.ide.codewithme.settings;

import javax.swing.JPanel;

/** A titled part of a settings page. */
class SettingsSection extends JPanel {
}
