// Stand-in for the IDE host: lifetimes that run their termination actions, nested ones first.
package com.jetbrains.rd.util.lifetime

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

enum class LifetimeStatus { Alive, Terminating, Terminated }

open class Lifetime internal constructor(private val eternal: Boolean) {
  @Volatile
  var status: LifetimeStatus = LifetimeStatus.Alive
    internal set
  private val actions = CopyOnWriteArrayList<() -> Unit>()

  /** Runs [action] when this lifetime ends; at once if it has ended already. */
  fun onTermination(action: () -> Unit): Lifetime {
    if (!eternal) {
      synchronized(this) {
        if (status == LifetimeStatus.Alive) {
          actions.add(action)
          return this
        }
      }
      action()
    }
    return this
  }

  fun onTerminationIfAlive(action: () -> Unit): Boolean {
    if (eternal) return true
    synchronized(this) {
      if (status != LifetimeStatus.Alive) return false
      actions.add(action)
      return true
    }
  }

  /** Runs [opening] now and [terminationAction] when this lifetime ends, if it is alive; else neither. */
  fun bracketIfAlive(opening: () -> Unit, terminationAction: () -> Unit) {
    if (eternal) {
      opening()
      return
    }
    if (status != LifetimeStatus.Alive) return
    opening()
    onTermination(terminationAction)
  }

  /** A coroutine scope that is cancelled when this lifetime ends. */
  val coroutineScope: CoroutineScope by lazy {
    CoroutineScope(SupervisorJob()).also { scope -> onTermination { scope.cancel() } }
  }

  fun createNested(): LifetimeDefinition {
    val nested = LifetimeDefinition()
    if (!onTerminationIfAlive { nested.terminate() }) nested.terminate()
    return nested
  }

  internal fun terminateActions() {
    synchronized(this) {
      if (status != LifetimeStatus.Alive) return
      status = LifetimeStatus.Terminating
    }
    actions.asReversed().forEach { it() }
    actions.clear()
    status = LifetimeStatus.Terminated
  }

  companion object {
    @JvmField
    val Eternal: Lifetime = Lifetime(true)

    fun intersect(first: Lifetime, second: Lifetime): Lifetime {
      val result = first.createNested()
      second.onTermination { result.terminate() }
      return result.lifetime
    }
  }
}

class LifetimeDefinition : Lifetime(false) {
  val lifetime: Lifetime get() = this

  fun terminate() = terminateActions()
}

val Lifetime.isAlive: Boolean get() = status == LifetimeStatus.Alive
val Lifetime.isNotAlive: Boolean get() = !isAlive
