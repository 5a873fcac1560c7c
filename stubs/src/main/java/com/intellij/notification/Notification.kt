// Stand-in for the IDE host: a notification with actions, written to the log when shown.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

class Notification(val content: String) {
  val actions: MutableMap<String, () -> Unit> = LinkedHashMap()

  fun addAction(text: String, action: () -> Unit): Notification = apply { actions[text] = action }

  fun notify(project: Project?) {
    Logger.getInstance(Notification::class.java).info(content)
  }
}
