// Stand-in for the IDE host: notifications, their actions and the manager that keeps the shown ones.
package com.intellij.notification

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

enum class NotificationType { INFORMATION, WARNING, ERROR }

abstract class NotificationAction

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  val actions: MutableList<NotificationAction> = ArrayList()
  var isExpired: Boolean = false
    private set

  fun addAction(action: NotificationAction): Notification = apply { actions.add(action) }

  fun expire() {
    isExpired = true
    NotificationsManager.getNotificationsManager().remove(this)
  }
}

interface Notifications {
  object Bus {
    @JvmStatic
    fun notify(notification: Notification) = NotificationsManager.getNotificationsManager().add(notification)
  }
}

class NotificationsManager {
  private val shown = CopyOnWriteArrayList<Notification>()

  internal fun add(notification: Notification) {
    shown.add(notification)
  }

  internal fun remove(notification: Notification) {
    shown.remove(notification)
  }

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
