// Stand-in for the IDE host: a reactive property that may hold no value yet.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

interface IOptPropertyView<out T> : ISource<T> {
  val valueOrNull: T?
  val asNullable: T? get() = valueOrNull
}

interface IOptProperty<T> : IOptPropertyView<T> {
  fun set(newValue: T)
}

/** Tells its listeners only values that have been set. */
class OptProperty<T>() : IOptProperty<T> {
  constructor(initial: T) : this() { set(initial) }

  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()
  private var hasValue = false

  override var valueOrNull: T? = null
    private set

  override fun set(newValue: T) {
    if (hasValue && valueOrNull == newValue) return
    valueOrNull = newValue
    hasValue = true
    listeners.forEach { it(newValue) }
  }

  @Suppress("UNCHECKED_CAST")
  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.onTerminationIfAlive { listeners.remove(handler) }) return
    listeners.add(handler)
    if (hasValue) handler(valueOrNull as T)
  }
}
