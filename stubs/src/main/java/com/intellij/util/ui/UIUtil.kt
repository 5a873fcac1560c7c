// Stand-in for the IDE host: UI helpers.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Font
import java.awt.Window
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.FontUIResource

object UIUtil {
  const val FOSTER_PARENT = "Component.fosterParent"

  /** Makes [parent] stand as the logical parent of [window] (for focus and data lookups); null clears it. */
  @JvmStatic
  fun setFosterParent(window: Window, parent: Component?) {
    (window as? RootPaneContainer)?.rootPane?.putClientProperty(FOSTER_PARENT, parent)
  }

  /** [font] with the fallback fonts of its logical family for the characters it lacks. */
  @JvmStatic
  fun getFontWithFallback(font: Font): FontUIResource =
    FontUIResource(javax.swing.text.StyleContext().getFont(font.family, font.style, font.size).deriveFont(font.size2D))

  @JvmStatic
  fun invokeLaterIfNeeded(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)
  }

  @JvmStatic
  fun setCursor(component: Component, cursor: java.awt.Cursor?) {
    if (component.cursor != cursor) component.cursor = cursor
  }

  @JvmStatic
  fun toAlpha(color: java.awt.Color, alpha: Int): java.awt.Color = java.awt.Color(color.red, color.green, color.blue, alpha.coerceIn(0, 255))

  /** Lays out [component] and all its descendants. */
  @JvmStatic
  fun layoutRecursively(component: Component) {
    component.doLayout()
    (component as? java.awt.Container)?.components?.forEach { layoutRecursively(it) }
  }

  @JvmStatic
  fun uiTraverser(root: Component?): com.intellij.util.containers.JBTreeTraverser<Component> =
    com.intellij.util.containers.JBTreeTraverser(root) { (it as? java.awt.Container)?.components?.asList() ?: emptyList() }
}
