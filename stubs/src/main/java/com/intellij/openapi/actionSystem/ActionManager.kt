// Stand-in for the IDE host: creates the actions registered in the plug-in descriptors and keeps them by id.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.PluginDescriptor
import java.util.concurrent.ConcurrentHashMap

class ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()

  fun getAction(id: String): AnAction? {
    actions[id]?.let { return it }
    val entry = PluginDescriptor.actions.firstOrNull { it.name == "action" && it["id"] == id } ?: return null
    return actions.computeIfAbsent(id) {
      val constructor = Class.forName(entry["class"]).getDeclaredConstructor()
      constructor.isAccessible = true
      constructor.newInstance() as AnAction
    }
  }

  /** The id under which [action] was created here, if any. */
  fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key

  companion object {
    @JvmStatic
    fun getInstance(): ActionManager = ApplicationManager.getApplication().getService(ActionManager::class.java)
  }
}
