// Stand-in for the IDE host: the protocol of a client connection, holding its model extensions.
package com.jetbrains.rd.framework

import java.util.concurrent.ConcurrentHashMap

class IProtocol {
  private val extensions = ConcurrentHashMap<Class<*>, Any>()

  fun <T : Any> getOrCreateExtension(type: Class<T>, create: () -> T): T = type.cast(extensions.computeIfAbsent(type) { create() })
}
