package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * A client's lux connection: the windows of the host are shown through the controller's connection while it lives.
 */
class LuxHostConnection(val lifetime: Lifetime, val session: ClientAppSession) {
  /** Draw operations sent to the client, by lux window id, in the order they were flushed. */
  val sent: MutableList<Pair<Int, List<Any>>> = java.util.Collections.synchronizedList(ArrayList())

  fun isControllerConnection(): Boolean = session.isController

  fun send(luxId: Int, drawOperations: List<Any>) {
    sent.add(luxId to drawOperations)
  }

  override fun toString(): String = "LuxHostConnection(${session.clientId})"

  companion object {
    @Volatile
    var controllerInstance: LuxHostConnection? = null
      private set

    /** Opens the connection of [session] for [lifetime] and attaches it to the lux host service. */
    @JvmStatic
    fun connect(lifetime: Lifetime, session: ClientAppSession): LuxHostConnection {
      val connection = LuxHostConnection(lifetime, session)
      if (connection.isControllerConnection()) {
        controllerInstance = connection
        lifetime.onTermination { if (controllerInstance === connection) controllerInstance = null }
      }
      LuxHostService.getInstance().attachConnection(connection)
      return connection
    }
  }
}
