// Stand-in for the IDE host: UI helpers.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Font
import java.awt.Window
import javax.swing.JComponent
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.FontUIResource

object UIUtil {
  const val FOSTER_PARENT = "Component.fosterParent"

  /** Makes [parent] stand as the logical parent of [component]; null clears it. */
  @JvmStatic
  fun setFosterParent(component: JComponent, parent: Component?) {
    component.putClientProperty(FOSTER_PARENT, parent)
  }

  /** Marks [component] as showing (or not) though it has no visible window on the host. */
  @JvmStatic
  fun markAsShowing(component: JComponent, value: Boolean) {
    component.putClientProperty(SHOWING_KEY, if (value) true else null)
  }

  const val SHOWING_KEY = "Component.markAsShowing"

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

  /** The index, in the text shown without its markers, of the character after the first lone '&'; -1 for none. */
  @JvmStatic
  fun getDisplayMnemonicIndex(text: String): Int {
    var escapes = 0
    var i = text.indexOf('&')
    while (i >= 0 && i + 1 < text.length) {
      if (text[i + 1] != '&') return i - escapes
      escapes++
      i = text.indexOf('&', i + 2)
    }
    return -1
  }

  /** [text] without its mnemonic marker '&'; "&&" stands for '&'. */
  @JvmStatic
  fun removeMnemonic(text: String): String {
    val result = StringBuilder()
    var i = 0
    while (i < text.length) {
      val c = text[i]
      if (c == '&') {
        if (i + 1 < text.length && text[i + 1] == '&') { result.append('&'); i++ }
      }
      else result.append(c)
      i++
    }
    return result.toString()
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
