// Stand-in for the IDE host: a project's numbers for objects sent to clients; the same object keeps its number.
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.openapi.components.Service
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

@Service(Service.Level.PROJECT)
class ThreadSafeIdHolder {
  private val ids = ConcurrentHashMap<Any, Long>()
  private val nextId = AtomicLong()

  fun getId(value: Any): Long = ids.computeIfAbsent(value) { nextId.incrementAndGet() }
}
