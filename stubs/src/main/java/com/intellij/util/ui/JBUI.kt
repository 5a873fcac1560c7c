// Stand-in for the IDE host: panel factories.
package com.intellij.util.ui

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel
import javax.swing.border.Border
import javax.swing.border.EmptyBorder

object JBUI {
  /** The user interface scale, from the `ide.ui.scale` system property. */
  @JvmStatic
  val scaleFactor: Float get() = System.getProperty("ide.ui.scale")?.toFloatOrNull() ?: 1f

  @JvmStatic
  fun scale(value: Int): Int = Math.round(value * scaleFactor)

  /**
   * This stub returns a plain Dimension with the size already scaled. The platform returns a
   * JBDimension, which can rescale itself when the UI scale changes.
   */
  @JvmStatic
  fun size(width: Int, height: Int): java.awt.Dimension = java.awt.Dimension(scale(width), scale(height))

  object CurrentTheme {
    object StatusBar {
      object Widget {
        @JvmStatic
        fun borderName(): String = "StatusBar.Widget.border"

        @JvmStatic
        fun iconBorderName(): String = "StatusBar.Widget.iconBorder"
      }
    }
  }

  object Borders {
    @JvmStatic
    fun emptyTop(offset: Int): Border = EmptyBorder(scale(offset), 0, 0, 0)

    @JvmStatic
    fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = EmptyBorder(scale(top), scale(left), scale(bottom), scale(right))
  }

  object Panels {
    /** A panel with [component] in its centre. */
    @JvmStatic
    fun simplePanel(component: Component): JPanel = JPanel(BorderLayout()).apply { add(component, BorderLayout.CENTER) }
  }
}
