// Stand-in for the IDE host: thread helpers.
package com.jetbrains.rd.platform.codeWithMe.util

object ThreadUtil {
  /** Waits a second for [thread] to end by itself, then interrupts it and waits for it to end. */
  fun gracefullyJoinThread(thread: Thread) {
    thread.join(1000)
    if (thread.isAlive) {
      thread.interrupt()
      thread.join()
    }
  }
}
