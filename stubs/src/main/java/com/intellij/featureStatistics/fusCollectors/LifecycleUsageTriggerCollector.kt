// Stand-in for the IDE host: usage statistics of the application's life; this stand-in counts the starts.
package com.intellij.featureStatistics.fusCollectors

import java.util.concurrent.atomic.AtomicInteger

object LifecycleUsageTriggerCollector {
  val ideStarts = AtomicInteger()

  fun onIdeStart() {
    ideStarts.incrementAndGet()
  }
}
