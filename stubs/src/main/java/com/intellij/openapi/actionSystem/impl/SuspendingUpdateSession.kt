// Stand-in for the IDE host: an update session that computes presentations and children once and caches them.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project

class SuspendingUpdateSession(private val project: Project? = null) {
  // cached values by action, each under the name of what was computed, in computing order
  private val caches = LinkedHashMap<AnAction, LinkedHashMap<String, Any>>()

  private fun <T : Any> cached(action: AnAction, key: String, compute: () -> T): T = synchronized(caches) {
    @Suppress("UNCHECKED_CAST")
    caches.getOrPut(action) { LinkedHashMap() }.getOrPut(key, compute) as T
  }

  /** Updates [action] once in this session and gives its presentation. */
  suspend fun presentationSuspend(action: AnAction): Presentation = cached(action, "presentation") {
    AnActionEvent(project).also { action.update(it) }.presentation
  }

  /** The children of [group], asked once in this session. */
  suspend fun childrenSuspend(group: ActionGroup): List<AnAction> = cached(group, "children") { group.getChildren().asList() }

  /** Calls [visitor] with each cached value: the action, the name of what was computed and the value. */
  fun visitCaches(visitor: (AnAction, String, Any) -> Unit) {
    val entries = synchronized(caches) { caches.flatMap { (action, values) -> values.map { Triple(action, it.key, it.value) } } }
    for ((action, key, value) in entries) visitor(action, key, value)
  }
}
