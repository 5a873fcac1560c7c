// Stand-in for the IDE host: the look-and-feel manager and the listener told when the look and feel changes.
package com.intellij.ide.ui

import com.intellij.util.messages.Topic

interface LafManager

fun interface LafManagerListener {
  fun lookAndFeelChanged(source: LafManager)

  companion object {
    @JvmField
    val TOPIC: Topic<LafManagerListener> = Topic("LaF changed", LafManagerListener::class.java)
  }
}
