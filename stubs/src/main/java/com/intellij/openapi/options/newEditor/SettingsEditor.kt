// Stand-in for the IDE host: the settings dialog's panel, which shows the selected page.
package com.intellij.openapi.options.newEditor

import com.intellij.openapi.options.Configurable
import java.awt.BorderLayout
import javax.swing.JPanel

open class SettingsEditor : JPanel(BorderLayout()) {
  var selected: Configurable? = null
    private set

  /** Shows [configurable]'s component in place of the page shown before. */
  fun select(configurable: Configurable) {
    selected = configurable
    removeAll()
    configurable.createComponent()?.let { add(it, BorderLayout.CENTER) }
    revalidate()
  }
}
