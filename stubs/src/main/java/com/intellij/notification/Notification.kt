// Stand-in for the IDE host: a notification with actions, written to the log when shown.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  constructor(content: String) : this("", "", content, NotificationType.INFORMATION)

  val actions: MutableMap<String, () -> Unit> = LinkedHashMap()
  val notificationActions: MutableList<NotificationAction> = ArrayList()
  var isExpired: Boolean = false
    private set

  fun addAction(text: String, action: () -> Unit): Notification = apply { actions[text] = action }

  fun addAction(action: NotificationAction): Notification = apply { notificationActions.add(action) }

  /**
   * The project is ignored here, while in the IDE it chooses the project the notification is shown
   * in.
   */
  fun notify(project: Project?) = Notifications.Bus.notify(this)

  fun expire() {
    isExpired = true
    NotificationsManager.getNotificationsManager().remove(this)
  }

  internal fun log() = Logger.getInstance(Notification::class.java).info(content)
}
