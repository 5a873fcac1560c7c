/*
 * Builds the native socket address the QUIC library takes from a Java InetSocketAddress.
 * sockAddrBytes lays out the C structure for the running platform, and getQuicheSockAddr copies
 * those bytes into native memory that the returned object exposes together with its size.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.network.quic.QuicheCommon.toNativeSize
import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import com.sun.jna.Platform
import com.sun.jna.Pointer
import java.net.Inet6Address
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A C socket address in native memory, as the QUIC library takes it. */
internal interface SockAddrI {
  fun getQuicheSockAddr(): Pointer
  fun size(): Int
  fun getNativeSize(): NativeSize = size().toNativeSize()
}

/**
 * The Memory is held by the returned object, so it stays allocated as long as that object is
 * reachable.
 */
internal fun InetSocketAddress.getQuicheSockAddr(): SockAddrI {
  val bytes = sockAddrBytes(this)
  val memory = Memory(bytes.size.toLong())
  memory.write(0, bytes, 0, bytes.size)
  return object : SockAddrI {
    override fun getQuicheSockAddr(): Pointer = memory
    override fun size(): Int = bytes.size
  }
}

/** The bytes of the C `sockaddr_in` (16 bytes) or `sockaddr_in6` (28 bytes) of [address] on this platform. */
internal fun sockAddrBytes(address: InetSocketAddress): ByteArray {
  val ip = address.address
  val isV6 = ip is Inet6Address
  // The buffer starts in native order for the family field; the port is switched to network order
  // below.
  val buffer = ByteBuffer.allocate(if (isV6) 28 else 16).order(ByteOrder.nativeOrder())
  val family = when {
    !isV6 -> 2
    Platform.isMac() -> 30
    Platform.isWindows() -> 23
    else -> 10
  }
  // On macOS the structure begins with a one-byte length, 16 or 28, then a one-byte family;
  // elsewhere the family fills two bytes, so the port starts at offset 2 either way.
  if (Platform.isMac()) {
    buffer.put(buffer.capacity().toByte())
    buffer.put(family.toByte())
  }
  else {
    buffer.putShort(family.toShort())
  }
  // The port is written big-endian, as the C structure requires.
  buffer.order(ByteOrder.BIG_ENDIAN).putShort(address.port.toShort())
  if (isV6) {
    // For IPv6 a zero four-byte field precedes the 16 address bytes and the scope id follows in
    // native order: 2 + 2 + 4 + 16 + 4 gives 28.
    buffer.putInt(0)
    buffer.put(ip.address)
    buffer.order(ByteOrder.nativeOrder()).putInt((ip as Inet6Address).scopeId)
  }
  else {
    // IPv4 fills 8 of the 16 bytes; the rest stays zero from allocation.
    buffer.put(ip.address)
  }
  return buffer.array()
}
