// Stand-in for the IDE host: the platform icons the plug-in shows.
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/**
 * Paints nothing and always reports 16×16, whereas the platform's icons draw their image.
 */
private class NamedIcon(private val name: String) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth() = 16
  override fun getIconHeight() = 16
  override fun toString() = name
}

object AllIcons {
  object Toolwindows {
    @JvmField val ToolWindowProject: Icon = NamedIcon("Toolwindows.ToolWindowProject")
  }
  object General {
    @JvmField val BalloonError: Icon = NamedIcon("General.BalloonError")
    @JvmField val InspectionsOK: Icon = NamedIcon("General.InspectionsOK")
    @JvmField val Warning: Icon = NamedIcon("General.Warning")
  }
}
