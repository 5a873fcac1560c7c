// Stand-in for the IDE host: panel factories.
package com.intellij.util.ui

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

object JBUI {
  object Panels {
    /** A panel with [component] in its centre. */
    @JvmStatic
    fun simplePanel(component: Component): JPanel = JPanel(BorderLayout()).apply { add(component, BorderLayout.CENTER) }
  }
}
