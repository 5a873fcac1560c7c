// Stand-in for the IDE host: the cache of images sent to clients; evicted items are reported to listeners.
package com.jetbrains.rd.platform.codeWithMe.lux

import java.util.concurrent.CopyOnWriteArrayList

object LuxImageCache {
  /** An image as sent to clients: the connections it is bound to. */
  class Payload {
    private val connections = LinkedHashSet<Any>()

    fun bindIdea(connection: Any) = synchronized(connections) { connections.add(connection) }
    fun unbindIdea(connection: Any) = synchronized(connections) { connections.remove(connection) }
    fun isBound(connection: Any): Boolean = synchronized(connections) { connection in connections }
  }

  class Item(val key: Any, private val payload: Payload) {
    fun asPayload(): Payload = payload
  }

  class Backend {
    private val items = LinkedHashMap<Any, Item>()
    private val removedListeners = CopyOnWriteArrayList<(List<Item>) -> Unit>()

    fun put(item: Item) = synchronized(items) { items[item.key] = item }
    fun get(key: Any): Item? = synchronized(items) { items[key] }

    /** Evicts the items of [keys] and tells the listeners. */
    fun remove(keys: Collection<Any>) {
      val removed = synchronized(items) { keys.mapNotNull { items.remove(it) } }
      if (removed.isNotEmpty()) removedListeners.forEach { it(removed) }
    }

    fun onItemsRemoved(listener: (List<Item>) -> Unit) {
      removedListeners.add(listener)
    }
  }
}
