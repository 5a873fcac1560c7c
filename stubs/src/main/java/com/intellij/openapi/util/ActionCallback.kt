// Stand-in for the IDE host: a callback that is done or rejected, running what waits for it.
package com.intellij.openapi.util

class ActionCallback {
  @Volatile
  var isDone: Boolean = false
    private set
  private val onDone = ArrayList<Runnable>()

  fun setDone() {
    val waiting = synchronized(this) {
      isDone = true
      onDone.toList().also { onDone.clear() }
    }
    waiting.forEach { it.run() }
  }
  @Volatile
  var isRejected: Boolean = false
    private set
  fun setRejected() {
    synchronized(this) {
      isRejected = true
      onDone.clear()
    }
  }

  fun doWhenDone(runnable: Runnable): ActionCallback {
    synchronized(this) { if (!isDone) { onDone.add(runnable); return this } }
    runnable.run()
    return this
  }

  companion object {
    @JvmField
    val DONE = ActionCallback().apply { setDone() }
    @JvmField
    val REJECTED = ActionCallback().apply { setRejected() }
  }
}
