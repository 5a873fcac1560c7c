// Stand-in for the IDE host: a file of the virtual file system, here a local path, with its numeric id.
package com.intellij.openapi.vfs

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

open class VirtualFile(val path: String) {
  val name: String get() = path.substringAfterLast('/')
  val id: Int get() = ids.computeIfAbsent(path) { nextId.incrementAndGet() }
  @Volatile
  var isValid: Boolean = true
  override fun equals(other: Any?): Boolean = other is VirtualFile && other.path == path
  override fun hashCode(): Int = path.hashCode()
  override fun toString(): String = path

  private companion object {
    val ids = ConcurrentHashMap<String, Int>()
    val nextId = AtomicInteger()
  }
}
