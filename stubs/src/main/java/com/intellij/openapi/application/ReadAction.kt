// Stand-in for the IDE host: read actions computed off the event thread, dropped once they expire.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import javax.swing.SwingUtilities

object ReadAction {
  @JvmStatic
  fun <T> nonBlocking(task: Callable<T>): NonBlockingReadAction<T> = NonBlockingReadAction(task, null, null) { false }

  @JvmStatic
  fun nonBlocking(task: Runnable): NonBlockingReadAction<Unit> = nonBlocking(Callable { task.run() })
}

class NonBlockingReadAction<T> internal constructor(
  private val task: Callable<T>,
  private val finish: ((T) -> Unit)?,
  private val project: Project?,
  private val expired: () -> Boolean,
) {
  fun expireWhen(condition: () -> Boolean): NonBlockingReadAction<T> = NonBlockingReadAction(task, finish, project) { expired() || condition() }

  /** Computes only while [project] is open (its documents have nothing to commit here). */
  fun withDocumentsCommitted(project: Project): NonBlockingReadAction<T> = NonBlockingReadAction(task, finish, project, expired)

  fun finishOnUiThread(modality: ModalityState, onFinish: (T) -> Unit): NonBlockingReadAction<T> =
    NonBlockingReadAction(task, onFinish, project, expired)

  /** Computes on [executor]; the result is cancelled if the action expired before or after computing. */
  fun submit(executor: Executor): CompletableFuture<T> {
    val result = CompletableFuture<T>()
    executor.execute {
      fun stale() = expired() || project?.isDisposed == true
      if (stale()) { result.cancel(false); return@execute }
      val value = try { task.call() } catch (e: Throwable) { result.completeExceptionally(e); return@execute }
      if (stale()) { result.cancel(false); return@execute }
      if (finish == null) result.complete(value)
      else SwingUtilities.invokeLater { if (stale()) result.cancel(false) else { finish.invoke(value); result.complete(value) } }
    }
    return result
  }
}
