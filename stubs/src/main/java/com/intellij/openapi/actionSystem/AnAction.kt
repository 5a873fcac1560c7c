// Stand-in for the IDE host: an action that a menu, a toolbar or a shortcut performs, and the event it gets.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

abstract class AnAction {
  abstract fun actionPerformed(e: AnActionEvent)
}

class AnActionEvent(val project: Project?)
