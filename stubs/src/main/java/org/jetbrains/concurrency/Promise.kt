// Stand-in for the IDE host: a promise that is resolved or rejected once and runs what waits for it.
package org.jetbrains.concurrency

/**
 * This stub's interface declares only onSuccess and onError, unlike the platform's Promise, which
 * also has methods such as then, onProcessed, blockingGet and getState.
 */
interface Promise<T> {
  fun onSuccess(handler: (T) -> Unit): Promise<T>
  fun onError(handler: (Throwable) -> Unit): Promise<T>
}

class AsyncPromise<T> : Promise<T> {
  private var done = false
  private var result: T? = null
  private var error: Throwable? = null
  private val successHandlers = ArrayList<(T) -> Unit>()
  private val errorHandlers = ArrayList<(Throwable) -> Unit>()

  fun setResult(value: T) {
    val handlers = synchronized(this) {
      if (done) return
      done = true
      result = value
      successHandlers.toList()
    }
    handlers.forEach { it(value) }
  }

  fun setError(e: Throwable) {
    val handlers = synchronized(this) {
      if (done) return
      done = true
      error = e
      errorHandlers.toList()
    }
    handlers.forEach { it(e) }
  }

  @Suppress("UNCHECKED_CAST")
  override fun onSuccess(handler: (T) -> Unit): Promise<T> {
    synchronized(this) { if (!done) { successHandlers.add(handler); return this } }
    if (error == null) handler(result as T)
    return this
  }

  override fun onError(handler: (Throwable) -> Unit): Promise<T> {
    synchronized(this) { if (!done) { errorHandlers.add(handler); return this } }
    error?.let(handler)
    return this
  }
}

object Promises {
  @JvmStatic
  fun <T> resolvedPromise(value: T): Promise<T> = AsyncPromise<T>().apply { setResult(value) }

  @JvmStatic
  fun <T> rejectedPromise(message: String): Promise<T> = AsyncPromise<T>().apply { setError(IllegalStateException(message)) }

  @JvmStatic
  fun <T> cancelledPromise(): Promise<T> = rejectedPromise("cancelled")
}
