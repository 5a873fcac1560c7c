// Stand-in for the IDE host: the JNA binding of the native QUIC library (quiche) that the host's maker ships. The
// native library is not rebuilt, so this stand-in has no QUIC engine and answers as the library does for a client
// whose peer never answers: a connection is made but never established, it has nothing to send, it takes and drops
// the datagrams it is given, and it closes once the idle timeout set on its config has run out; stream calls answer
// QUICHE_ERR_DONE. Only the members that the plug-in calls.
package com.jetbrains.quiche.stubs

import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference
import java.nio.ByteBuffer
import java.util.Collections
import java.util.IdentityHashMap

interface QuicheLibrary {
  fun quiche_config_new(version: Int): PointerByReference
  fun quiche_config_set_max_idle_timeout(config: PointerByReference, v: Long)
  fun quiche_config_set_initial_max_data(config: PointerByReference, v: Long)
  fun quiche_config_set_initial_max_stream_data_bidi_local(config: PointerByReference, v: Long)
  fun quiche_config_set_initial_max_stream_data_bidi_remote(config: PointerByReference, v: Long)
  fun quiche_config_set_initial_max_streams_bidi(config: PointerByReference, v: Long)
  fun quiche_config_set_application_protos(config: PointerByReference, protos: ByteArray, protos_len: NativeSize): Int

  fun quiche_connect(server_name: String, scid: ByteArray, scid_len: NativeSize, local: Pointer, local_len: NativeSize,
                     peer: Pointer, peer_len: NativeSize, config: PointerByReference): PointerByReference
  fun quiche_conn_recv(conn: PointerByReference, buf: ByteBuffer, buf_len: NativeSize, info: quiche_recv_info): NativeSize
  fun quiche_conn_send(conn: PointerByReference, out: ByteBuffer, out_len: NativeSize, out_info: quiche_send_info): NativeSize
  fun quiche_conn_timeout_as_nanos(conn: PointerByReference): Long
  fun quiche_conn_timeout_as_millis(conn: PointerByReference): Long
  fun quiche_conn_on_timeout(conn: PointerByReference)
  fun quiche_conn_is_established(conn: PointerByReference): Byte
  fun quiche_conn_is_in_early_data(conn: PointerByReference): Byte
  fun quiche_conn_is_closed(conn: PointerByReference): Byte
  fun quiche_conn_readable(conn: PointerByReference): PointerByReference
  fun quiche_stream_iter_next(iter: PointerByReference, stream_id: LongByReference): Byte
  fun quiche_stream_iter_free(iter: PointerByReference)
  fun quiche_conn_stream_recv(conn: PointerByReference, stream_id: Long, out: ByteBuffer, buf_len: NativeSize, fin: ByteBuffer): NativeSize
  fun quiche_conn_stream_send(conn: PointerByReference, stream_id: Long, buf: ByteArray, buf_len: NativeSize, fin: Byte): NativeSize
  fun quiche_conn_close(conn: PointerByReference, app: Byte, err: Long, reason: Pointer?, reason_len: NativeSize): Int
  fun quiche_conn_free(conn: PointerByReference)

  companion object {
    const val QUICHE_PROTOCOL_VERSION: Int = 0x00000001
    const val QUICHE_ERR_DONE: Int = -1

    val INSTANCE: QuicheLibrary = NoEngineQuiche()
  }
}

/** Where a received datagram came from and went to. */
class quiche_recv_info(val from: Pointer, val from_len: Int, val to: Pointer, val to_len: Int)

/** Native memory that the library fills with where an outgoing datagram goes. */
class quiche_send_info(val pointer: Pointer)

private class NoEngineQuiche : QuicheLibrary {
  private class Config(var idleTimeoutMillis: Long = 0)
  private class Connection(val idleTimeoutMillis: Long, val madeAt: Long = System.nanoTime()) {
    @Volatile var closed = false
    fun deadline(): Long = madeAt + idleTimeoutMillis * 1_000_000
  }

  private val configs = Collections.synchronizedMap(IdentityHashMap<PointerByReference, Config>())
  private val connections = Collections.synchronizedMap(IdentityHashMap<PointerByReference, Connection>())
  private val done = NativeSize(QuicheLibrary.QUICHE_ERR_DONE.toLong())

  private fun conn(conn: PointerByReference) = connections[conn] ?: error("no such connection")

  override fun quiche_config_new(version: Int) = PointerByReference().also { configs[it] = Config() }
  override fun quiche_config_set_max_idle_timeout(config: PointerByReference, v: Long) { configs[config]?.idleTimeoutMillis = v }
  override fun quiche_config_set_initial_max_data(config: PointerByReference, v: Long) = Unit
  override fun quiche_config_set_initial_max_stream_data_bidi_local(config: PointerByReference, v: Long) = Unit
  override fun quiche_config_set_initial_max_stream_data_bidi_remote(config: PointerByReference, v: Long) = Unit
  override fun quiche_config_set_initial_max_streams_bidi(config: PointerByReference, v: Long) = Unit
  /**
   * Returns 0 for any list in this stub, unlike quiche, which parses the length-prefixed protocol
   * list and returns a negative error for a malformed one.
   */
  override fun quiche_config_set_application_protos(config: PointerByReference, protos: ByteArray, protos_len: NativeSize) = 0

  override fun quiche_connect(server_name: String, scid: ByteArray, scid_len: NativeSize, local: Pointer, local_len: NativeSize,
                              peer: Pointer, peer_len: NativeSize, config: PointerByReference): PointerByReference =
    PointerByReference().also { connections[it] = Connection(configs[config]?.idleTimeoutMillis ?: 0) }

  /**
   * Reports each datagram as fully read without decoding it, unlike quiche, which processes the
   * packet and can complete the handshake from it.
   */
  override fun quiche_conn_recv(conn: PointerByReference, buf: ByteBuffer, buf_len: NativeSize, info: quiche_recv_info): NativeSize {
    conn(conn)
    return buf_len
  }

  /**
   * Returns QUICHE_ERR_DONE from the first call in this stub, unlike quiche, whose client
   * connection writes its Initial packet on that call.
   */
  override fun quiche_conn_send(conn: PointerByReference, out: ByteBuffer, out_len: NativeSize, out_info: quiche_send_info) = done

  /**
   * Gives only the idle deadline counted from creation (30000 ms set on the config gives about 30
   * s, then 0), while quiche also arms loss-recovery timers that come due earlier.
   */
  override fun quiche_conn_timeout_as_nanos(conn: PointerByReference): Long {
    val connection = conn(conn)
    if (connection.closed || connection.idleTimeoutMillis == 0L) return -1 // no timer: UINT64_MAX
    return maxOf(0L, connection.deadline() - System.nanoTime())
  }

  override fun quiche_conn_timeout_as_millis(conn: PointerByReference): Long =
    quiche_conn_timeout_as_nanos(conn).let { if (it < 0) it else it / 1_000_000 }

  override fun quiche_conn_on_timeout(conn: PointerByReference) {
    val connection = conn(conn)
    if (connection.idleTimeoutMillis > 0 && System.nanoTime() >= connection.deadline()) connection.closed = true
  }

  override fun quiche_conn_is_established(conn: PointerByReference): Byte = 0
  override fun quiche_conn_is_in_early_data(conn: PointerByReference): Byte = 0
  override fun quiche_conn_is_closed(conn: PointerByReference): Byte = if (conn(conn).closed) 1 else 0
  override fun quiche_conn_readable(conn: PointerByReference) = PointerByReference()
  override fun quiche_stream_iter_next(iter: PointerByReference, stream_id: LongByReference): Byte = 0
  override fun quiche_stream_iter_free(iter: PointerByReference) = Unit
  override fun quiche_conn_stream_recv(conn: PointerByReference, stream_id: Long, out: ByteBuffer, buf_len: NativeSize, fin: ByteBuffer) = done
  override fun quiche_conn_stream_send(conn: PointerByReference, stream_id: Long, buf: ByteArray, buf_len: NativeSize, fin: Byte) = done

  override fun quiche_conn_close(conn: PointerByReference, app: Byte, err: Long, reason: Pointer?, reason_len: NativeSize): Int {
    val connection = conn(conn)
    if (connection.closed) return QuicheLibrary.QUICHE_ERR_DONE
    connection.closed = true
    return 0
  }

  override fun quiche_conn_free(conn: PointerByReference) {
    connections.remove(conn)
  }
}
