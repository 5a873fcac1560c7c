package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.network.quic.QuicheCommon.assertQuicheError
import com.intellij.platform.split.connection.network.quic.QuicheCommon.toNativeSize
import com.jetbrains.quiche.stubs.QuicheLibrary
import com.sun.jna.ptr.PointerByReference
import java.io.ByteArrayOutputStream
import java.time.Duration

/** The native QUIC library. */
internal object Quiche {
  val library: QuicheLibrary get() = QuicheLibrary.INSTANCE
}

/** A native QUIC configuration, handed to the library when a connection is made. */
internal class QuicheConfig {
  private val config: PointerByReference = Quiche.library.quiche_config_new(QuicheLibrary.QUICHE_PROTOCOL_VERSION)

  /** The idle timeout, and flow-control limits that let the peer send on bidirectional streams. */
  fun setCommonSensibleOptions(idleTimeout: Duration) {
    Quiche.library.quiche_config_set_max_idle_timeout(config, idleTimeout.toMillis())
    Quiche.library.quiche_config_set_initial_max_data(config, 10_000_000L)
    Quiche.library.quiche_config_set_initial_max_stream_data_bidi_local(config, 1_000_000L)
    Quiche.library.quiche_config_set_initial_max_stream_data_bidi_remote(config, 1_000_000L)
    Quiche.library.quiche_config_set_initial_max_streams_bidi(config, 100L)
  }

  /** The application protocols (ALPN), in their wire form: each name after its length. */
  fun setSupportedProtocols(vararg protocols: String) {
    val wire = ByteArrayOutputStream()
    for (protocol in protocols) {
      val bytes = protocol.toByteArray(Charsets.US_ASCII)
      wire.write(bytes.size)
      wire.write(bytes)
    }
    val result = Quiche.library.quiche_config_set_application_protos(config, wire.toByteArray(), wire.size().toNativeSize())
    assertQuicheError("quiche_config_set_application_protos", result.toLong())
  }

  fun getPointer(): PointerByReference = config
}
