package com.intellij.platform.split.connection.network

import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.IOException
import java.net.InetSocketAddress

/**
 * A datagram socket shared by several peers: each received datagram goes to the handlers of its sender's address,
 * datagrams from other senders go to the remaining-packets handlers.
 */
interface IDatagramSocketWrapper {
  val localAddress: InetSocketAddress?

  fun adviseOnSpecificAddressPackets(lifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit)

  fun adviseOnRemainingPackets(lifetime: Lifetime, handler: (InetSocketAddress, ByteArray) -> Unit)

  @Throws(IOException::class)
  fun send(data: ByteArray, address: InetSocketAddress)
}
