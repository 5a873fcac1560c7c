// Stand-in for the IDE host: the application's shared executors.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object AppExecutorUtil {
  /**
   * Both getters return this single daemon thread, unlike the platform, whose application executor
   * is a pool of threads.
   */
  private val scheduled: ScheduledExecutorService by lazy {
    Executors.newScheduledThreadPool(1) { Thread(it, "ApplicationImpl pooled thread").apply { isDaemon = true } }
  }

  @JvmStatic
  fun getAppExecutorService(): ExecutorService = scheduled

  @JvmStatic
  fun getAppScheduledExecutorService(): ScheduledExecutorService = scheduled
}
