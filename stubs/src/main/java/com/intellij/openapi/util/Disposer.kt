// Stand-in for the IDE host: the tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

  @JvmStatic
  fun newDisposable(): Disposable = object : Disposable { override fun dispose() {} }

  @JvmStatic
  fun newDisposable(debugName: String): Disposable = object : Disposable {
    override fun dispose() {}
    override fun toString() = debugName
  }

  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    synchronized(this) {
      // A disposed parent disposes the child at once here; the IDE's Disposer throws instead.
      if (parent in disposed) {
        null
      }
      else {
        children.getOrPut(parent) { ArrayList() }.add(child)
        return
      }
    }
    dispose(child)
  }

  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val own = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    own.asReversed().forEach { dispose(it) }
    synchronized(this) { children.values.forEach { it.remove(disposable) } }
    disposable.dispose()
  }
}
