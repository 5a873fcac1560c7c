// Stand-in for the IDE host: the engine that gathers the changes of a session into one patch sent to a client.
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.util.reactive.Signal
import kotlinx.coroutines.CompletableDeferred

open class ChangeScope {
  private val items = mutableListOf<RdPatchItem>()
  val changes: List<RdPatchItem> get() = synchronized(items) { items.toList() }

  fun pushChange(item: RdPatchItem) {
    synchronized(items) { items.add(item) }
  }
}

class RdPatchEngine {
  class PatchSession(val name: String, val isAccumulating: Boolean, val appSession: ClientAppSession) {
    val changeScope = ChangeScope()
    internal val completed = CompletableDeferred<Unit>()

    suspend fun awaitCompleted() = completed.await()
  }

  class StartInfo(val session: PatchSession)

  /** Fires the changes of each closed session: the patch that goes to the client. */
  val patches = Signal<List<RdPatchItem>>()

  @Volatile
  var currentSession: PatchSession? = null
    private set

  val currentChangeScope: ChangeScope get() = checkNotNull(currentSession) { "No patch session is open" }.changeScope

  fun openAccumulatingSession(isAccumulating: Boolean, name: String, appSession: ClientAppSession): StartInfo {
    val session = PatchSession(name, isAccumulating, appSession)
    currentSession = session
    return StartInfo(session)
  }

  fun closeCurrentSession(reason: String) {
    val session = currentSession ?: return
    currentSession = null
    patches.fire(session.changeScope.changes)
    session.completed.complete(Unit)
  }
}
