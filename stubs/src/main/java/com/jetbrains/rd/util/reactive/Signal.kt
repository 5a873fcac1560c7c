// Stand-in for the IDE host: a signal that hands each fired value to its listeners.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.util.concurrent.CopyOnWriteArrayList

class Signal<T> : ISource<T> {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  fun fire(value: T) = listeners.forEach { it(value) }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (lifetime.onTerminationIfAlive { listeners.remove(handler) }) listeners.add(handler)
  }
}

fun Signal<Unit>.fire() = fire(Unit)

/** Hands [handler] the first value only, then stops listening. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val once = lifetime.createNested()
  advise(once) {
    if (once.isAlive) {
      once.terminate()
      handler(it)
    }
  }
}
