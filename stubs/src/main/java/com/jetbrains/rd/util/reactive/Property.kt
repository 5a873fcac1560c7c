// Stand-in for the IDE host: reactive properties that notify their listeners.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface IPropertyView<out T> : ISource<T> {
  val value: T
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(newValue: T) { value = newValue }
}

/** Keeps its listeners, runs each with the current value when it is added and on every change. */
open class Property<T>(initial: T) : IProperty<T> {
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      listeners.forEach { it(newValue) }
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.onTerminationIfAlive { listeners.remove(handler) }) return
    listeners.add(handler)
    handler(value)
  }

  /** Tells its listeners of later changes only. */
  val change: ISource<T> = object : ISource<T> {
    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
      if (lifetime.onTerminationIfAlive { listeners.remove(handler) }) listeners.add(handler)
    }
  }
}

fun <T> IPropertyView<T>.adviseWithPrev(lifetime: Lifetime, handler: (prev: IOptPropertyView<T>, cur: T) -> Unit) {
  val prev = OptProperty<T>()
  advise(lifetime) {
    handler(prev, it)
    prev.set(it)
  }
}

fun <T> IPropertyView<T>.flowInto(lifetime: Lifetime, target: IProperty<T>) {
  advise(lifetime) { target.set(it) }
}

fun <T, R> IPropertyView<T>.flowInto(lifetime: Lifetime, target: IProperty<R>, transform: (T) -> R) {
  advise(lifetime) { target.set(transform(it)) }
}

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) {
  advise(lifetime) { if (it != null) handler(it) }
}

fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, handler: (Lifetime) -> Unit) {
  advise(lifetime) { if (it) handler(lifetime) }
}

/** Calls [handler] for each non-null value with a lifetime that ends when the value changes or [lifetime] ends. */
fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  var current: com.jetbrains.rd.util.lifetime.LifetimeDefinition? = null
  advise(lifetime) { value ->
    current?.terminate()
    current = null
    if (value != null) handler(lifetime.createNested().also { current = it }, value)
  }
}
