// Stand-in for the IDE host: actions and groups of actions.
package com.intellij.openapi.actionSystem
import javax.swing.JComponent

import com.intellij.openapi.project.Project

abstract class AnAction(val templateText: String? = null) {
  open fun actionPerformed(e: AnActionEvent) {}
  open fun update(e: AnActionEvent) {}
  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  var shortcutSet: ShortcutSet? = null
    private set

  /** Runs this action when [shortcuts] are pressed in [component], if [update] leaves it enabled. */
  fun registerCustomShortcutSet(shortcuts: ShortcutSet, component: JComponent?) {
    shortcutSet = shortcuts
    component ?: return
    for (keyStroke in shortcuts.keyStrokes) {
      component.registerKeyboardAction({
        // The event has no project and a fresh presentation, so update and actionPerformed see no
        // context, while the IDE builds the event from the focused component's data.
        val e = AnActionEvent(null)
        update(e)
        if (e.presentation.isEnabled) actionPerformed(e)
      }, keyStroke, JComponent.WHEN_FOCUSED)
    }
  }
}

enum class ActionUpdateThread { EDT, BGT }

class Presentation {
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
  var text: String? = null
  private val clientProperties = java.util.concurrent.ConcurrentHashMap<com.intellij.openapi.util.Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getClientProperty(key: com.intellij.openapi.util.Key<T>): T? = clientProperties[key] as T?

  fun <T> putClientProperty(key: com.intellij.openapi.util.Key<T>, value: T?) {
    if (value == null) clientProperties.remove(key) else clientProperties[key] = value
  }
}

class AnActionEvent(val project: Project?) {
  val presentation: Presentation = Presentation()
}

abstract class ActionGroup(templateText: String? = null) : AnAction(templateText) {
  abstract fun getChildren(): Array<AnAction>
}

open class DefaultActionGroup(vararg actions: AnAction) : ActionGroup() {
  private val children = ArrayList<AnAction>(actions.asList())

  override fun getChildren(): Array<AnAction> = children.toTypedArray()
  fun addAll(vararg actions: AnAction) = children.addAll(actions)
  fun removeAll() = children.clear()
}

class Separator : AnAction()
