// Stand-in for the IDE host: a call of the protocol, answered by the handler that the other side sets.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

sealed class RdTaskResult<out T> {
  class Success<out T>(val value: T) : RdTaskResult<T>()
  class Cancelled<out T> : RdTaskResult<T>()
  class Fault<out T>(val error: Throwable) : RdTaskResult<T>()
}

class RdCall<TReq, TRes> {
  @Volatile
  private var handler: (suspend (TReq) -> TRes)? = null

  /** Sets the answer of the other side. */
  fun set(handler: suspend (TReq) -> TRes) {
    this.handler = handler
  }

  /** Sets the answer of the other side as a task for each request, which gets a lifetime that ends with the call. */
  @JvmName("setTask")
  fun set(handler: (Lifetime, TReq) -> RdTask<TRes>) {
    this.handler = { request ->
      val lifetime = LifetimeDefinition()
      try { handler(lifetime, request).await() } finally { lifetime.terminate() }
    }
  }

  suspend fun startSuspending(request: TReq): TRes {
    val handler = checkNotNull(handler) { "No handler for the call" }
    return handler(request)
  }

  /** Starts the call and hands its result to [onResult] on [scheduler]; the end of [lifetime] cancels it. */
  fun startAndAdviseOn(lifetime: Lifetime, scheduler: IScheduler, request: TReq, onResult: (RdTaskResult<TRes>) -> Unit) {
    val job = CoroutineScope(Dispatchers.IO).launch {
      val result = try {
        RdTaskResult.Success(startSuspending(request))
      }
      catch (e: CancellationException) {
        RdTaskResult.Cancelled()
      }
      catch (e: Throwable) {
        RdTaskResult.Fault(e)
      }
      scheduler.queue { onResult(result) }
    }
    lifetime.onTermination { job.cancel() }
  }
}
