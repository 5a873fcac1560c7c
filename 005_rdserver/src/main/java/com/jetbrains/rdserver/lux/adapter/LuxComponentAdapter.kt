package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdserver.lux.services.LuxHostConnection
import com.jetbrains.rdserver.lux.services.LuxHostService
import java.awt.Window

/**
 * A host window shown on the client through lux: registered with the lux host service for [lifetime]
 * and bound to the controller's connection.
 */
abstract class LuxComponentAdapter(val window: Window, val lifetime: Lifetime) {
  val luxId: Int = LuxHostService.getInstance().register(lifetime, this)

  @Volatile
  var connection: LuxHostConnection? = null
    private set

  fun isBound(): Boolean = connection != null

  /** Shows the window through [connection] until either the adapter's or the connection's lifetime ends. */
  fun bindTo(connection: LuxHostConnection) {
    if (!lifetime.isAlive || !connection.lifetime.isAlive || this.connection === connection) return
    this.connection = connection
    val unbind = { if (this.connection === connection) this.connection = null }
    lifetime.onTermination(unbind)
    connection.lifetime.onTermination(unbind)
  }

  override fun toString(): String = "${javaClass.simpleName}(luxId=$luxId, window=${window.name})"
}
