/*
 * Walks one ConnectionState through its lifecycle. It starts as Connecting, which is active but
 * not connected. trySet moves it to Connected, and set with a Failed value ends it. After that,
 * trySet is refused and the failure stays as the value. Every transition is recorded through
 * stateChangeMessage.
 */
package com.intellij.platform.split.connection.state

import com.intellij.platform.split.connection.network.quic.stateChangeMessage
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseWithPrev
import java.io.IOException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConnectionStateTest {
  @Test
  fun `a connection starts connecting and an ended one keeps its end`() {
    val state = ConnectionState()
    val messages = mutableListOf<String>()
    // adviseWithPrev fires at once with the current value and no previous one, which is why the
    // first message has no arrow.
    state.adviseWithPrev(Lifetime.Eternal) { prev, new -> messages += stateChangeMessage(prev.asNullable, new) }
    assertTrue(ConnectionState.isActive(state))
    assertFalse(ConnectionState.isConnected(state))

    assertTrue(state.trySet(Connected))
    assertTrue(ConnectionState.isConnected(state))
    val failure = Failed(IOException("lost"))
    state.set(failure)
    assertFalse(ConnectionState.isActive(state))
    // Once the state has ended, trySet returns false and does not replace the failure.
    assertFalse(state.trySet(Disconnected))
    assertEquals(failure, state.value)
    assertEquals(listOf("connection state: Connecting", "connection state: Connecting -> Connected",
                        "connection state: Connected -> $failure"), messages)
  }
}
