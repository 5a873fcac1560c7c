// Stand-in for the IDE host: a file of the virtual file system with its numeric id.
package com.intellij.openapi.vfs

import java.util.concurrent.atomic.AtomicInteger

open class VirtualFile(val name: String) {
  val id: Int = nextId.incrementAndGet()
  @Volatile
  var isValid: Boolean = true

  override fun toString(): String = name

  private companion object {
    val nextId = AtomicInteger()
  }
}
