// Stand-in for the IDE host: the id of the client that the current piece of work runs for.
package com.intellij.codeWithMe

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

data class ClientId(val value: String) {
  companion object {
    private val threadClientId = ThreadLocal<ClientId?>()

    @JvmStatic
    val localId: ClientId = ClientId("Host")

    @JvmStatic
    val currentOrNull: ClientId? get() = threadClientId.get()

    @JvmStatic
    val current: ClientId get() = currentOrNull ?: localId

    /** The current client id as a coroutine context element, or nothing when none is set. */
    @JvmStatic
    fun coroutineContext(): CoroutineContext = currentOrNull?.asContextElement() ?: kotlin.coroutines.EmptyCoroutineContext

    internal fun setCurrent(clientId: ClientId?) = threadClientId.set(clientId)

    /** Runs [action] with [clientId] as the current client id. */
    @JvmStatic
    fun <T> withClientId(clientId: ClientId?, action: () -> T): T = withExplicitClientId(clientId, action)

    /** Runs [action] with [clientId] as the current client id and restores the previous one afterwards. */
    @JvmStatic
    fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T {
      val previous = threadClientId.get()
      threadClientId.set(clientId)
      try {
        return action()
      }
      finally {
        threadClientId.set(previous)
      }
    }
  }
}

/** Makes this the current client id on the threads a coroutine runs on. */
fun ClientId.asContextElement(): CoroutineContext = ClientIdElement(this)

private class ClientIdElement(private val clientId: ClientId) : ThreadContextElement<ClientId?> {
  companion object Key : CoroutineContext.Key<ClientIdElement>

  override val key: CoroutineContext.Key<*> get() = Key

  override fun updateThreadContext(context: CoroutineContext): ClientId? =
    ClientId.currentOrNull.also { ClientId.setCurrent(clientId) }

  override fun restoreThreadContext(context: CoroutineContext, oldState: ClientId?) = ClientId.setCurrent(oldState)
}
