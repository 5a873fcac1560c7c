// Stand-in for the IDE host: opens the source of a tree node on a double click.
package com.intellij.util

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JTree

object EditSourceOnDoubleClickHandler {
  open class TreeMouseListener(private val tree: JTree) : MouseAdapter() {
    fun installOn(component: JTree) {
      component.addMouseListener(this)
    }

    override fun mouseClicked(e: MouseEvent) {
      if (e.clickCount != 2) return
      val path = tree.getPathForLocation(e.x, e.y) ?: return
      processDoubleClick(e, path.lastPathComponent)
    }

    protected open fun processDoubleClick(e: MouseEvent, node: Any?) {}
  }
}
