// Stand-in for the IDE host: a file of the virtual file system, here a local path.
package com.intellij.openapi.vfs

open class VirtualFile(val path: String) {
  val name: String get() = path.substringAfterLast('/')
  override fun equals(other: Any?): Boolean = other is VirtualFile && other.path == path
  override fun hashCode(): Int = path.hashCode()
  override fun toString(): String = path
}
