package com.intellij.platform.split.connection.state

import com.jetbrains.rd.util.reactive.Property

sealed interface ConnectionStateValue

data object Connecting : ConnectionStateValue

data object Connected : ConnectionStateValue

data object Disconnected : ConnectionStateValue

data class Failed(val error: Throwable) : ConnectionStateValue

/** The state of a connection: it starts [Connecting]; once [Disconnected] or [Failed] it has ended. */
class ConnectionState : Property<ConnectionStateValue>(Connecting) {
  /** Sets [newValue] unless the connection has ended already; true if it was set. */
  fun trySet(newValue: ConnectionStateValue): Boolean {
    if (!isActive(this)) return false
    set(newValue)
    return true
  }

  companion object {
    fun isActive(state: ConnectionState): Boolean = state.value == Connecting || state.value == Connected

    fun isConnected(state: ConnectionState): Boolean = state.value == Connected
  }
}
