package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.application.EDT
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Holds the UI thread for the set delay once a second, so that the UI ping shows a slow UI. */
class ConnectionWidgetDelayableUiProcessor(private val scope: CoroutineScope) {
  @Volatile
  private var delay: Duration = Duration.ZERO

  fun setDelay(delay: Duration) {
    this.delay = delay
  }

  fun launchUiDelaysProcessor(): Job = scope.launch(Dispatchers.EDT) {
    while (isActive) {
      val current = delay
      if (current.isPositive()) Thread.sleep(current.inWholeMilliseconds)
      delay(1.seconds)
    }
  }
}

/** A ping goes there and back: the transport delays one side by half of it. */
fun Duration.toTransportDelay(): Duration = this / 2
