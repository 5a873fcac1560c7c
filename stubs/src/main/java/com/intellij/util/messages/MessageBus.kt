// Stand-in for the IDE host: a message bus that hands each published call to the listeners of its topic.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
  override fun toString() = displayName
}

class MessageBus {
  private val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(): MessageBusConnection = MessageBusConnection(this)

  fun simpleConnect(): MessageBusConnection = connect()

  /** A connection whose subscriptions end when [parent] is disposed. */
  fun connect(parent: Disposable): MessageBusConnection = connect().also { Disposer.register(parent, it) }

  internal fun add(subscription: Pair<Topic<*>, Any>) = subscriptions.add(subscription)
  internal fun remove(subscription: Pair<Topic<*>, Any>) = subscriptions.remove(subscription)

  /** A publisher whose calls go to every listener subscribed to [topic]. */
  fun <L : Any> syncPublisher(topic: Topic<L>): L {
    val publisher = Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      if (method.declaringClass == Any::class.java) {
        return@newProxyInstance when (method.name) {
          "equals" -> proxy === args!![0]
          "hashCode" -> System.identityHashCode(proxy)
          else -> "Publisher($topic)"
        }
      }
      // Listeners run at once, on the publisher's thread, in subscription order. This stub has one
      // bus and no queue, so a nested publish is delivered straight away. The platform's bus also
      // has child buses, and it queues events published while another event is being delivered.
      for ((subscribedTopic, listener) in subscriptions) {
        if (subscribedTopic !== topic) continue
        try {
          method.invoke(listener, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }
      null
    }
    return topic.listenerClass.cast(publisher)
  }
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val own = ArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    val subscription = topic to handler
    own.add(subscription)
    bus.add(subscription)
  }

  override fun dispose() = disconnect()

  fun disconnect() {
    own.forEach { bus.remove(it) }
    own.clear()
  }
}
