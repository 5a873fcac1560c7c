package com.jetbrains.rdserver.sshAgentProxy

import com.jetbrains.codeWithMe.model.RequesterProcessInfo
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/** Makes the local endpoints (a socket file, a pipe) that ssh clients on the host reach an agent through. */
interface SshAgentIpcFactory {
  /** Whether an endpoint exists under [key] already. */
  fun exists(key: String): Boolean

  /** A new key under which no endpoint exists. */
  fun generateKey(): String

  fun create(key: String): SshAgentIpc
}

/** An agent endpoint under [key] that ssh clients connect to, one at a time. */
interface SshAgentIpc : Closeable {
  val key: String

  val isOpen: Boolean

  /** The process of the client accepted last, as far as the endpoint can tell. */
  val requesterProcessInfo: RequesterProcessInfo?

  @Throws(IOException::class)
  fun open()

  /** Waits for the next client; throws ClosedChannelException once the endpoint is closed. */
  @Throws(IOException::class)
  fun accept(): Streams

  /** Removes what the endpoint leaves behind (a socket file). */
  @Throws(IOException::class)
  fun cleanup()

  class Streams(val inputStream: InputStream, val outputStream: OutputStream, private val onClose: Closeable) : Closeable {
    override fun close() = onClose.close()
  }
}
