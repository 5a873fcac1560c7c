// Stand-in for the IDE host: a bus that hands published events to the subscribers of a topic.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)

class MessageBus {
  private class Subscription(val topic: Topic<*>, val handler: Any)

  private val subscriptions = CopyOnWriteArrayList<Subscription>()

  inner class MessageBusConnection internal constructor() : Disposable {
    private val own = CopyOnWriteArrayList<Subscription>()

    fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
      val subscription = Subscription(topic, handler)
      own.add(subscription)
      subscriptions.add(subscription)
    }

    override fun dispose() {
      subscriptions.removeAll(own.toSet())
      own.clear()
    }
  }

  /** A connection whose subscriptions end when [parent] is disposed. */
  fun connect(parent: Disposable): MessageBusConnection = MessageBusConnection().also { Disposer.register(parent, it) }

  /** The listeners of [topic] as one: a call on it reaches every subscriber. */
  fun <L : Any> syncPublisher(topic: Topic<L>): L {
    val proxy = java.lang.reflect.Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance null
      for (subscription in subscriptions) {
        if (subscription.topic === topic) method.invoke(subscription.handler, *(args ?: emptyArray()))
      }
      null
    }
    return topic.listenerClass.cast(proxy)
  }
}
