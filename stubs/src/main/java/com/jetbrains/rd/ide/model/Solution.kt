// Stand-in for the IDE host: the protocol model of a project's solution, holding the models that extend it.
package com.jetbrains.rd.ide.model

import java.util.concurrent.ConcurrentHashMap

class Solution {
  private val extensions = ConcurrentHashMap<Class<*>, Any>()

  /** The extension model of [type], made on first request. */
  fun <T : Any> getOrCreateExtension(type: Class<T>, create: () -> T): T = type.cast(extensions.computeIfAbsent(type) { create() })
}
