// Stand-in for the IDE host: runs its listeners when the memory runs low.
package com.intellij.openapi.util

import java.util.concurrent.CopyOnWriteArrayList

class LowMemoryWatcher private constructor(private val runnable: Runnable) {
  fun stop() {
    watchers.remove(this)
  }

  companion object {
    private val watchers = CopyOnWriteArrayList<LowMemoryWatcher>()

    @JvmStatic
    fun register(runnable: Runnable): LowMemoryWatcher = LowMemoryWatcher(runnable).also { watchers.add(it) }

    /** Tells every registered listener that the memory runs low, as the host does after a collection. */
    @JvmStatic
    fun onLowMemorySignalReceived() {
      for (watcher in watchers) watcher.runnable.run()
    }
  }
}
