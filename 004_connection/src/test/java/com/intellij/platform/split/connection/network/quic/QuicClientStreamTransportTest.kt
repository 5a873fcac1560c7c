/*
 * Tests helpers around a quiche-based QUIC transport: how negative library results are named and
 * turned into exceptions, how the "done" result is told apart from real errors, how booleans
 * round-trip through bytes, and how an IPv4 socket address is laid out as native bytes.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.network.quic.QuicheCommon.assertQuicheError
import com.intellij.platform.split.connection.network.quic.QuicheCommon.getQuicheErrorName
import com.intellij.platform.split.connection.network.quic.QuicheCommon.isQuicheErrDone
import com.intellij.platform.split.connection.network.quic.QuicheCommon.toBoolean
import com.intellij.platform.split.connection.network.quic.QuicheCommon.toByte
import com.sun.jna.Platform
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class QuicClientStreamTransportTest {
  @Test
  fun `the transport stops at its hidden string table when it loads`() {
    val error = assertThrows<ExceptionInInitializerError> {
      Class.forName("com.intellij.platform.split.connection.network.quic.QuicClientStreamTransport")
    }
    assertTrue(error.cause is StringIndexOutOfBoundsException)
  }

  @Test
  fun `negative library results are named errors and throw, done is told apart`() {
    // A known code maps to its constant name, and an unknown code falls back to a generic "quiche
    // error <n>" text.
    assertEquals("QUICHE_ERR_TLS_FAIL", getQuicheErrorName(-10))
    assertEquals("quiche error -99", getQuicheErrorName(-99))
    // Zero is not an error, so this must return without throwing.
    assertQuicheError("quiche_conn_recv", 0L)
    val error = assertThrows<IOException> { assertQuicheError("quiche_conn_recv", -10L) }
    // The message joins the failing function's name and the error name with ": ".
    assertEquals("quiche_conn_recv: QUICHE_ERR_TLS_FAIL", error.message)
    // Only -1 counts as done, so the neighbouring code -2 must not.
    assertTrue((-1L).isQuicheErrDone())
    assertFalse((-2L).isQuicheErrDone())
    assertTrue(true.toByte().toBoolean())
    assertFalse(false.toByte().toBoolean())
  }

  @Test
  fun `an IPv4 address becomes a sockaddr_in with the port in network order`() {
    // The expected byte layout follows the Linux sockaddr_in, so the test is skipped on other
    // platforms.
    assumeTrue(Platform.isLinux())
    val bytes = sockAddrBytes(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0x1234))
    assertArrayEquals(byteArrayOf(2, 0, 0x12, 0x34, 127, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0), bytes)
  }
}
