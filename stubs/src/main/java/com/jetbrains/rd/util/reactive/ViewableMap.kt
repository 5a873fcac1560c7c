// Stand-in for the IDE host: a map that tells its listeners of each added, changed and removed entry.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import java.util.AbstractMap.SimpleImmutableEntry
import java.util.concurrent.CopyOnWriteArrayList

interface IViewableMap<K : Any, V : Any> : Map<K, V> {
  /** Calls [handler] for each entry present now and for each new one, with a lifetime that ends when the entry goes. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit)

  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) =
    view(lifetime) { entryLifetime, entry: Map.Entry<K, V> -> handler(entryLifetime, entry.key, entry.value) }
}

class ViewableMap<K : Any, V : Any> : AbstractMutableMap<K, V>(), IViewableMap<K, V> {
  private val storage = LinkedHashMap<K, V>()
  private val entryLifetimes = HashMap<K, LifetimeDefinition>()
  private val views = CopyOnWriteArrayList<Pair<Lifetime, (Lifetime, Map.Entry<K, V>) -> Unit>>()

  override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = storage.entries

  override fun put(key: K, value: V): V? {
    val old = storage.put(key, value)
    if (old == value) return old
    entryLifetimes.remove(key)?.terminate()
    val definition = LifetimeDefinition()
    entryLifetimes[key] = definition
    views.forEach { (viewLifetime, handler) -> show(viewLifetime, definition, key, value, handler) }
    return old
  }

  override fun remove(key: K): V? {
    val old = storage.remove(key) ?: return null
    entryLifetimes.remove(key)?.terminate()
    return old
  }

  private fun show(viewLifetime: Lifetime, entryLifetime: Lifetime, key: K, value: V, handler: (Lifetime, Map.Entry<K, V>) -> Unit) {
    if (!viewLifetime.onTerminationIfAlive {}) return
    handler(Lifetime.intersect(viewLifetime, entryLifetime), SimpleImmutableEntry(key, value))
  }

  /** Calls [handler] for each entry present now and added later, and again when it is removed. */
  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, K, V) -> Unit) {
    view(lifetime) { entryLifetime, entry ->
      handler(AddRemove.Add, entry.key, entry.value)
      entryLifetime.onTermination { if (lifetime.isAlive) handler(AddRemove.Remove, entry.key, entry.value) }
    }
  }

  override fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit) {
    val view = lifetime to handler
    if (!lifetime.onTerminationIfAlive { views.remove(view) }) return
    views.add(view)
    storage.toList().forEach { (key, value) -> show(lifetime, entryLifetimes.getValue(key), key, value, handler) }
  }
}

/** Keeps [target] a copy of this map with each value transformed, while [lifetime] lives. */
fun <K : Any, V : Any, R : Any> IViewableMap<K, V>.flowInto(lifetime: Lifetime, target: MutableMap<K, R>, transform: (V) -> R) {
  view(lifetime) { entryLifetime, entry ->
    target[entry.key] = transform(entry.value)
    entryLifetime.onTermination { target.remove(entry.key) }
  }
}

enum class AddRemove { Add, Remove }
