// Stand-in for the IDE host: keys of notification balloons.
package com.intellij.notification.impl

object NotificationsManagerImpl {
  /** Client property of a notification balloon's content. */
  @JvmField val NOTIFICATION_BALLOON_FLAG: Any = "NotificationsManagerImpl.notificationBalloon"
}
