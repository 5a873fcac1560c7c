// Stand-in for the IDE host: a list that tells its listeners of each added and removed element.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CopyOnWriteArrayList

sealed class ListEvent<out T>(val index: Int, val element: T) {
  class Add<T>(index: Int, element: T) : ListEvent<T>(index, element)
  class Remove<T>(index: Int, element: T) : ListEvent<T>(index, element)
}

class ViewableList<T> : AbstractMutableList<T>(), ISource<ListEvent<T>> {
  private val storage = ArrayList<T>()
  private val listeners = CopyOnWriteArrayList<(ListEvent<T>) -> Unit>()

  override val size: Int get() = storage.size
  override fun get(index: Int): T = storage[index]

  override fun add(index: Int, element: T) {
    storage.add(index, element)
    fire(ListEvent.Add(index, element))
  }

  override fun removeAt(index: Int): T {
    val removed = storage.removeAt(index)
    fire(ListEvent.Remove(index, removed))
    return removed
  }

  override fun set(index: Int, element: T): T {
    val old = storage.set(index, element)
    fire(ListEvent.Remove(index, old))
    fire(ListEvent.Add(index, element))
    return old
  }

  private fun fire(event: ListEvent<T>) = listeners.forEach { it(event) }

  /** Tells [handler] of the elements present now, then of every change. */
  override fun advise(lifetime: Lifetime, handler: (ListEvent<T>) -> Unit) {
    if (!lifetime.onTerminationIfAlive { listeners.remove(handler) }) return
    listeners.add(handler)
    storage.forEachIndexed { index, element -> handler(ListEvent.Add(index, element)) }
  }

  /** Calls [handler] for each element present now and added later, with a lifetime that ends when it is removed. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit) {
    val elementLifetimes = ArrayList<LifetimeDefinition>()
    advise(lifetime) { event ->
      when (event) {
        is ListEvent.Add -> {
          val definition = LifetimeDefinition()
          elementLifetimes.add(event.index, definition)
          handler(Lifetime.intersect(lifetime, definition), event.index, event.element)
        }
        is ListEvent.Remove -> elementLifetimes.removeAt(event.index).terminate()
      }
    }
  }
}
