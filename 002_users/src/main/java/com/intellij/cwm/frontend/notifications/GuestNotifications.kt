package com.intellij.cwm.frontend.notifications

import com.intellij.notification.Notification
import com.intellij.openapi.project.Project

/** Notifications shown to a guest of a shared session. */
object GuestNotifications {
  fun showFollowingStoppedNotification(project: Project) {
    Notification("Following stopped").notify(project)
  }
}
