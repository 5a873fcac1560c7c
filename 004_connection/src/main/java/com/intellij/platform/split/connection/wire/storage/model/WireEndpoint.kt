/*
 * Models one end of a wire down to its live connection: an endpoint owns one channel, the channel
 * owns its connection info, and that info holds the active connection with a status and a
 * connected flag. connect and disconnect update all three together. A connection's stats keep the
 * send delay applied to it and a one-second window of byte counts.
 */
package com.intellij.platform.split.connection.wire.storage.model

import com.intellij.platform.split.connection.wire.WireConnectionStatus
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import java.util.ArrayDeque
import kotlin.time.Duration

/** One end of a wire: its channel. */
class WireEndpoint {
  private val channel = WireChannel()
  fun channel(): WireChannel = channel
}

class WireChannel {
  private val connectionInfo = WireConnectionInfo()
  fun connectionInfo(): WireConnectionInfo = connectionInfo
}

/** The state of a channel's connection and the connection while it is up. */
class WireConnectionInfo {
  private val status = Property(WireConnectionStatus.NOT_JOINED)
  private val connectedProperty = Property(false)
  @Volatile
  private var active: WireConnection? = null

  val connected: IPropertyView<Boolean> get() = connectedProperty

  fun status(): IPropertyView<WireConnectionStatus> = status

  fun activeConnection(): WireConnection? = active

  /**
   * The connection is stored before the properties fire, so a subscriber to status or connected
   * already finds it through activeConnection.
   */
  fun connect(connection: WireConnection) {
    active = connection
    status.set(WireConnectionStatus.CONNECTED)
    connectedProperty.set(true)
  }

  fun disconnect() {
    active = null
    status.set(WireConnectionStatus.DISCONNECTED)
    connectedProperty.set(false)
  }
}

class WireConnection {
  private val stats = WireConnectionStats()
  fun stats(): WireConnectionStats = stats
}

/** The delay applied to what the connection sends, and the bytes it moved in the last second. */
class WireConnectionStats {
  @Volatile
  var delay: Duration = Duration.ZERO
    private set
  private val samples = ArrayDeque<LongArray>()

  fun applyDelay(delay: Duration) {
    this.delay = delay
  }

  /**
   * Both this and currentBytesPerSecond are synchronized because both change the sample queue.
   */
  @Synchronized
  fun recordBytes(count: Long, nanoTime: Long = System.nanoTime()) {
    samples.addLast(longArrayOf(nanoTime, count))
    dropOlderThanASecond(nanoTime)
  }

  @Synchronized
  fun currentBytesPerSecond(nanoTime: Long = System.nanoTime()): Long {
    dropOlderThanASecond(nanoTime)
    return samples.sumOf { it[1] }
  }

  private fun dropOlderThanASecond(nanoTime: Long) {
    // A sample exactly one second old is dropped; with samples at 0 s and 0.6 s, a read at 1.2 s
    // keeps only the second.
    while (samples.isNotEmpty() && nanoTime - samples.first()[0] >= 1_000_000_000L) samples.removeFirst()
  }
}
