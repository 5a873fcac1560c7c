package com.intellij.cwm.plugin.common.users

import com.intellij.notification.Notification
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel

/** Notifications about following other users of a shared session. */
object UserNotifications {
  /** Follows [user] at once when [force] is set, otherwise asks first with a notification whose action follows. */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, follow: () -> Unit) {
    if (force) {
      follow()
      return
    }
    Notification("${user.name} asks you to follow them").addAction("Follow", follow).notify(project)
  }

  fun showFollowingRetargetNotification(project: Project, fromUser: RdUserModel, toUser: RdUserModel) {
    Notification("You now follow ${toUser.name}, whom ${fromUser.name} follows").notify(project)
  }
}
