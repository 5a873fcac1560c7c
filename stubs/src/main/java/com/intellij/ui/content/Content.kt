// Stand-in for the IDE host: a tab of a tool window, and the factory that makes one.
package com.intellij.ui.content

import javax.swing.JComponent

open class Content(val component: JComponent, var displayName: String?)

object ContentFactory {
  @JvmStatic
  fun getInstance(): ContentFactory = this

  fun createContent(component: JComponent, displayName: String?, isLockable: Boolean): Content = Content(component, displayName)
}
