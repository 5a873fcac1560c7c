// Stand-in for the IDE host: a value that tells its listeners of changes, and a signal that hands them events.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

open class Signal<T> {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  fun fire(value: T) {
    for (listener in listeners) listener(value)
  }

  /** Hands each event to [handler] until [lifetime] ends. */
  fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.onTerminationIfAlive { listeners.remove(handler) }) return
    listeners.add(handler)
  }
}

class Property<T>(initial: T) {
  private val changes = Signal<T>()

  @Volatile
  var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      changes.fire(newValue)
    }

  fun set(newValue: T) {
    value = newValue
  }

  /** Hands the current value and then each new one to [handler] until [lifetime] ends. */
  fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    changes.advise(lifetime, handler)
    handler(value)
  }
}
