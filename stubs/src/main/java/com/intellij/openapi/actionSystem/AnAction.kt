// Stand-in for the IDE host: actions and groups of actions.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

abstract class AnAction(val templateText: String? = null) {
  open fun actionPerformed(e: AnActionEvent) {}
}

class AnActionEvent(val project: Project?)

abstract class ActionGroup(templateText: String? = null) : AnAction(templateText) {
  abstract fun getChildren(): Array<AnAction>
}

open class DefaultActionGroup(vararg actions: AnAction) : ActionGroup() {
  private val children = ArrayList<AnAction>(actions.asList())

  override fun getChildren(): Array<AnAction> = children.toTypedArray()
  fun addAll(vararg actions: AnAction) = children.addAll(actions)
  fun removeAll() = children.clear()
}
