// Stand-in for the IDE host: UI settings and the listener told when they change.
package com.intellij.ide.ui

import com.intellij.util.messages.Topic

fun interface UISettingsListener {
  fun uiSettingsChanged(uiSettings: UISettings)

  companion object {
    @JvmField
    val TOPIC: Topic<UISettingsListener> = Topic("UI settings", UISettingsListener::class.java)
  }
}
