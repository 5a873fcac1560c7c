// Stand-in for the IDE host: helpers that wrap a component in a scroll pane, install a popup menu, speed search and double-click.
package com.intellij.ui

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionGroup
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.JTree

object ScrollPaneFactory {
  @JvmStatic
  fun createScrollPane(component: JComponent?): JScrollPane = JScrollPane(component)

  @JvmStatic
  fun createScrollPane(component: JComponent?, withoutBorder: Boolean): JScrollPane =
    JScrollPane(component).apply { if (withoutBorder) border = null }
}

object PopupHandler {
  /** Shows the items of the action group registered as [groupId] on a popup click in [component]. */
  @JvmStatic
  fun installPopupMenu(component: JComponent, groupId: String, place: String): MouseAdapter {
    val handler = object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) = show(e)
      override fun mouseReleased(e: MouseEvent) = show(e)
      private fun show(e: MouseEvent) {
        if (!e.isPopupTrigger) return
        val group = ActionManager.getInstance().getAction(groupId) as? ActionGroup ?: return
        val menu = JPopupMenu(place)
        group.getChildren().forEach { action -> menu.add(action.templateText ?: action.javaClass.simpleName) }
        menu.show(component, e.x, e.y)
      }
    }
    component.addMouseListener(handler)
    return handler
  }
}

open class TreeUIHelper {
  /** Selects the first node whose text starts with what is typed. */
  fun installTreeSpeedSearch(tree: JTree) {
    tree.addKeyListener(object : java.awt.event.KeyAdapter() {
      override fun keyTyped(e: java.awt.event.KeyEvent) {
        val prefix = e.keyChar.toString()
        val path = tree.getNextMatch(prefix, 0, javax.swing.text.Position.Bias.Forward) ?: return
        tree.selectionPath = path
      }
    })
  }

  companion object {
    private val instance = TreeUIHelper()
    @JvmStatic
    fun getInstance(): TreeUIHelper = instance
  }
}
