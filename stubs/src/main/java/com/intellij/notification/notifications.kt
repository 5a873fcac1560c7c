// Stand-in for the IDE host: notification types and actions, and the manager that keeps the shown ones.
package com.intellij.notification

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

enum class NotificationType { INFORMATION, WARNING, ERROR }

abstract class NotificationAction

interface Notifications {
  object Bus {
    @JvmStatic
    fun notify(notification: Notification) = NotificationsManager.getNotificationsManager().add(notification)
  }
}

class NotificationsManager {
  private val shown = CopyOnWriteArrayList<Notification>()

  internal fun add(notification: Notification) {
    notification.log()
    shown.add(notification)
  }

  internal fun remove(notification: Notification) {
    shown.remove(notification)
  }

  /**
   * Here the project is ignored, so notifications from every project match; the IDE returns only
   * those for the given project.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : Notification> getNotificationsOfType(type: Class<T>, project: Project?): Array<T> {
    val found = shown.filter { type.isInstance(it) && !it.isExpired }
    val array = java.lang.reflect.Array.newInstance(type, found.size) as Array<T>
    found.forEachIndexed { i, notification -> array[i] = type.cast(notification) }
    return array
  }

  companion object {
    private val instance = NotificationsManager()

    @JvmStatic
    fun getNotificationsManager(): NotificationsManager = instance
  }
}
