package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * A client's lux connection: the windows of the host are shown through the controller's connection while it lives.
 */
class LuxHostConnection(val lifetime: Lifetime, val session: ClientAppSession) {
  fun isControllerConnection(): Boolean = session.isController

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
