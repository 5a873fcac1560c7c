/*
 * Turns the native QUIC library's negative results into readable names and IOExceptions, and adds
 * small conversions between Kotlin values and the forms the native calls take.
 */
package com.intellij.platform.split.connection.network.quic

import com.jetbrains.quiche.stubs.QuicheLibrary
import com.ochafik.lang.jnaerator.runtime.NativeSize
import java.io.IOException

/** Helpers for the results of the native QUIC library: negative results are error codes. */
internal object QuicheCommon {
  // quiche's error codes, from -1 on
  private val errorNames = listOf(
    "QUICHE_ERR_DONE", "QUICHE_ERR_BUFFER_TOO_SHORT", "QUICHE_ERR_UNKNOWN_VERSION", "QUICHE_ERR_INVALID_FRAME",
    "QUICHE_ERR_INVALID_PACKET", "QUICHE_ERR_INVALID_STATE", "QUICHE_ERR_INVALID_STREAM_STATE",
    "QUICHE_ERR_INVALID_TRANSPORT_PARAM", "QUICHE_ERR_CRYPTO_FAIL", "QUICHE_ERR_TLS_FAIL", "QUICHE_ERR_FLOW_CONTROL",
    "QUICHE_ERR_STREAM_LIMIT", "QUICHE_ERR_FINAL_SIZE", "QUICHE_ERR_CONGESTION_CONTROL", "QUICHE_ERR_STREAM_STOPPED",
    "QUICHE_ERR_STREAM_RESET", "QUICHE_ERR_ID_LIMIT", "QUICHE_ERR_OUT_OF_IDENTIFIERS", "QUICHE_ERR_KEY_UPDATE",
    "QUICHE_ERR_CRYPTO_BUFFER_EXCEEDED",
  )

  /**
   * Code -1 maps to the first name and -20 to the last; any other code, zero and positive values
   * included, gets the generic text with its number.
   */
  fun getQuicheErrorName(code: Int): String = errorNames.getOrNull(-code - 1) ?: "quiche error $code"

  /** Throws if [result] of [operation] is an error code. */
  fun assertQuicheError(operation: String, result: Long) {
    if (result < 0) {
      // Zero and positive results pass; the Long is narrowed to Int only to pick the name.
      throw IOException(operation + ": " + getQuicheErrorName(result.toInt()))
    }
  }

  /**
   * Compares against the library's own done constant rather than a literal.
   */
  fun Long.isQuicheErrDone(): Boolean = this == QuicheLibrary.QUICHE_ERR_DONE.toLong()

  /**
   * Any nonzero byte reads as true, as in C.
   */
  fun Byte.toBoolean(): Boolean = this != 0.toByte()

  fun Boolean.toByte(): Byte = if (this) 1 else 0

  fun Int.toNativeSize(): NativeSize = NativeSize(toLong())
}
