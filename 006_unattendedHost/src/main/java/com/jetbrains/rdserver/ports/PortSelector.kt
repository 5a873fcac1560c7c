package com.jetbrains.rdserver.ports

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

/** Chooses the port that the host listens on. */
sealed class PortSelector {
  /** The ports to try, in order; 0 asks the system for a free one. */
  abstract val candidates: List<Int>

  /** Binds a server socket at [address] to the first candidate port that is free. */
  fun bind(address: InetAddress?): ServerSocket {
    var lastError: IOException? = null
    for (port in candidates) {
      val socket = ServerSocket()
      try {
        socket.bind(InetSocketAddress(address, port))
        return socket
      }
      catch (e: IOException) {
        socket.close()
        lastError = e
      }
    }
    throw IOException("No free port among $candidates", lastError)
  }
}

class FixedPort(val port: Int) : PortSelector() {
  override val candidates: List<Int> get() = listOf(port)
}

class PortRange(val ports: IntRange) : PortSelector() {
  override val candidates: List<Int> get() = ports.toList()
}

object DefaultPorts {
  val DEFAULT: PortSelector = PortRange(5990..5999)
}
