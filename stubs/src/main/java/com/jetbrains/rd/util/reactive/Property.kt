// Stand-in for the IDE host: reactive properties that tell their listeners of each change.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.util.concurrent.CopyOnWriteArrayList

interface IPropertyView<T> {
  val value: T

  /** Calls [handler] with the value now and with each new value while [lifetime] lives. */
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(newValue: T) { value = newValue }
}

open class Property<T>(initial: T) : IProperty<T> {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  @Volatile
  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      listeners.forEach { it(newValue) }
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    listeners.add(handler)
    lifetime.onTermination { listeners.remove(handler) }
    handler(value)
  }
}

/** A property that may have no value yet. */
interface IOptProperty<T : Any> {
  val valueOrNull: T?
  fun set(newValue: T)
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

open class OptProperty<T : Any> : IOptProperty<T> {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  @Volatile
  private var current: T? = null

  override val valueOrNull: T? get() = current

  override fun set(newValue: T) {
    if (current == newValue) return
    current = newValue
    listeners.forEach { it(newValue) }
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    listeners.add(handler)
    lifetime.onTermination { listeners.remove(handler) }
    valueOrNull?.let(handler)
  }
}

fun <T : Any> IOptProperty<T>.valueOrDefault(default: T): T = valueOrNull ?: default
