// Stand-in for the IDE host: balloon builders and the listener told of shown balloons.
package com.intellij.openapi.ui.popup

import com.intellij.util.messages.Topic

interface BalloonBuilder {
  fun setTitle(title: String?): BalloonBuilder
  fun createBalloon(): Balloon
}

interface BalloonListener {
  fun balloonShown(balloon: Balloon)

  companion object {
    @JvmField val TOPIC: Topic<BalloonListener> = Topic("balloon shown", BalloonListener::class.java)
  }
}
