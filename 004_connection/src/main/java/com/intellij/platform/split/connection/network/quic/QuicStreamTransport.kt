package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.state.ConnectionState
import com.intellij.platform.split.connection.state.ConnectionStateValue
import java.io.IOException
import java.util.concurrent.BlockingDeque

/**
 * A byte stream carried over QUIC: the transport's thread sends what is put into [toSendQueue] and puts the stream
 * data it receives into [receivedQueue]; an element put into [wakeupQueue] wakes the thread.
 */
internal abstract class QuicStreamTransport {
  abstract val name: String
  abstract val connected: ConnectionState
  abstract val receivedQueue: BlockingDeque<ByteArray>
  abstract val toSendQueue: BlockingDeque<ByteArray>
  abstract val wakeupQueue: BlockingDeque<Boolean>
}

internal class QuicTimeoutException(message: String) : IOException(message)

internal fun stateChangeMessage(prev: ConnectionStateValue?, new: ConnectionStateValue): String =
  if (prev == null) "connection state: $new" else "connection state: $prev -> $new"
