// Stand-in for the IDE host: runs requests on the event thread after a delay until its parent is disposed.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

open class Alarm(parentDisposable: Disposable) : Disposable {
  @Volatile
  var isDisposed: Boolean = false
    private set
  private val pending = HashSet<ScheduledFuture<*>>()

  init {
    Disposer.register(parentDisposable, this)
  }

  /**
   * The modality state is ignored in this stub, and the request simply runs on the Swing event
   * thread after the delay; the platform's Alarm runs it in that modality.
   */
  fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState) {
    synchronized(pending) {
      if (isDisposed) return
      lateinit var future: ScheduledFuture<*>
      future = scheduler.schedule({
        synchronized(pending) { pending.remove(future) }
        SwingUtilities.invokeLater { if (!isDisposed) request.run() }
      }, delayMillis.toLong(), TimeUnit.MILLISECONDS)
      pending.add(future)
    }
  }

  fun cancelAllRequests(): Int = synchronized(pending) {
    pending.forEach { it.cancel(false) }
    pending.size.also { pending.clear() }
  }

  override fun dispose() {
    isDisposed = true
    cancelAllRequests()
  }

  private companion object {
    val scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "Alarm").apply { isDaemon = true } }
  }
}
