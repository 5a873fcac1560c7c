// Stand-in for the IDE host: UI helpers.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Window
import javax.swing.RootPaneContainer

object UIUtil {
  const val FOSTER_PARENT = "Component.fosterParent"

  /** Makes [parent] stand as the logical parent of [window] (for focus and data lookups); null clears it. */
  @JvmStatic
  fun setFosterParent(window: Window, parent: Component?) {
    (window as? RootPaneContainer)?.rootPane?.putClientProperty(FOSTER_PARENT, parent)
  }
}
