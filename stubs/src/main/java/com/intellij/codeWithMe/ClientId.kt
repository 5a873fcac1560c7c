// Stand-in for the IDE host: the id of the client that the current piece of work runs for.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    private val threadClientId = ThreadLocal<ClientId?>()

    @JvmStatic
    val localId: ClientId = ClientId("Host")

    @JvmStatic
    val currentOrNull: ClientId? get() = threadClientId.get()

    @JvmStatic
    val current: ClientId get() = currentOrNull ?: localId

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
