// Stand-in for the IDE host: component helpers.
package com.intellij.ui

import java.awt.Component
import java.awt.Window
import javax.swing.SwingUtilities

object ComponentUtil {
  /** The component itself when it is a window, else its window. */
  @JvmStatic
  fun getWindow(component: Component?): Window? =
    if (component == null) null else component as? Window ?: SwingUtilities.getWindowAncestor(component)

  /** The nearest ancestor of [component] (or itself) that is a [type]. */
  @JvmStatic
  fun <T> getParentOfType(type: Class<out T>, component: Component?): T? {
    var current = component
    while (current != null) {
      if (type.isInstance(current)) return type.cast(current)
      current = current.parent
    }
    return null
  }
}
