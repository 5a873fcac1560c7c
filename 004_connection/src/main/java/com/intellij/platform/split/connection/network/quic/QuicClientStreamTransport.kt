/*
 * Runs a client QUIC connection through the quiche native library over a shared datagram socket,
 * and moves byte arrays between blocking queues and one QUIC stream. The constructor subscribes to
 * datagrams from the peer, creates the quiche connection and starts a dedicated daemon thread.
 * Socket callbacks and the send helper only enqueue data and drop a token into wakeupQueue. The
 * worker thread is the only code that touches the connection handle: each pass feeds datagrams in,
 * runs timeouts, updates the ConnectionState, reads streams into receivedQueue, writes toSendQueue
 * to stream 4 and flushes packets to the peer.
 */
package com.intellij.platform.split.connection.network.quic

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.quic.QuicheCommon.assertQuicheError
import com.intellij.platform.split.connection.network.quic.QuicheCommon.getQuicheErrorName
import com.intellij.platform.split.connection.network.quic.QuicheCommon.isQuicheErrDone
import com.intellij.platform.split.connection.network.quic.QuicheCommon.toBoolean
import com.intellij.platform.split.connection.network.quic.QuicheCommon.toByte
import com.intellij.platform.split.connection.network.quic.QuicheCommon.toNativeSize
import com.intellij.platform.split.connection.state.Connected
import com.intellij.platform.split.connection.state.Connecting
import com.intellij.platform.split.connection.state.ConnectionState
import com.intellij.platform.split.connection.state.Disconnected
import com.intellij.platform.split.connection.state.Failed
import com.jetbrains.quiche.stubs.quiche_recv_info
import com.jetbrains.quiche.stubs.quiche_send_info
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.string.printToString
import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.random.Random

private val logger = logger<QuicClientStreamTransport>()

/**
 * Creating an instance starts connecting immediately, and lifetime bounds the socket
 * subscriptions, the state logging and the worker thread.
 */
internal class QuicClientStreamTransport(
  private val lifetime: Lifetime,
  private val localSocket: IDatagramSocketWrapper,
  private val peer: InetSocketAddress,
  private val hostName: String,
  private val idleTimeout: Duration,
) : QuicStreamTransport() {

  // Used as the prefix of every log line, so messages from several transports can be told apart by
  // peer address.
  override val name: String = decryptString(-923912430 - 30972, 923912430 + 19840, 13160703750806L) + peer
  // Exposes the mutable state object itself; the worker thread sets it, and lifetime termination
  // calls trySet on it.
  override val connected: ConnectionState
    get() = myConnectionState

  // Assigned once in init and freed in the worker's finally block, so it must not be used after
  // the worker thread has ended.
  private val connection: PointerByReference
  private val myConnectionState: ConnectionState = ConnectionState()
  // Written by the socket callback and drained only by the worker; each entry pairs the peer
  // address with one raw datagram.
  private val socketReceivedDatagrams: LinkedBlockingQueue<Pair<InetSocketAddress, ByteArray>> = LinkedBlockingQueue()
  // Each element is a copy of one quiche_conn_stream_recv result, so element boundaries follow
  // read sizes, not the sender's writes.
  override val receivedQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()
  // Arrays waiting to be written to stream 4; partly sent arrays are pushed back to the head so
  // byte order is kept.
  override val toSendQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()
  // The Boolean values carry no meaning; any element makes the worker's timed poll return early.
  override val wakeupQueue: BlockingDeque<Boolean> = LinkedBlockingDeque()

  // The !! throws during construction if the socket has no local address yet.
  private val localSockAddress: SockAddrI = localSocket.localAddress!!.getQuicheSockAddr()
  private val peerSockAddr: SockAddrI = peer.getQuicheSockAddr()

  init {
    myConnectionState.adviseWithPrev(lifetime) { prev, new ->
      logger.info(stateChangeMessage(prev.asNullable, new))
    }

    // Only datagrams whose source is the configured peer are handed to quiche. The datagram is
    // enqueued before the wakeup token, so a woken worker finds it.
    localSocket.adviseOnSpecificAddressPackets(lifetime, peer) { datagramBytes ->
      val receivedKey = 131830454494926L
      logger.trace {
        name + decryptString(-728355990 + 48915, -728355990 + 32148, receivedKey) + peer.printToString() +
        decryptString(-728355990 + 48914, -728355990 + 27394, receivedKey) + datagramBytes.size
      }
      socketReceivedDatagrams.add(Pair(peer, datagramBytes))
      wakeupQueue.add(true)
    }
    // Datagrams from any other address are only traced and then dropped.
    localSocket.adviseOnRemainingPackets(lifetime) { address, datagramBytes ->
      val remainingKey = 41609204244532L
      logger.trace {
        name + decryptString(438953430 - 31051, 438953430 - 50662, remainingKey) + address.printToString() +
        decryptString(438953430 - 31056, 438953430 - 54592, remainingKey) + datagramBytes.size
      }
    }
    // A token queued before the thread starts lets the first poll return at once, so the first
    // handshake packet is sent without waiting for a timeout.
    wakeupQueue.add(true)
    // The connection is created after the listeners are registered; datagrams that arrive before
    // the worker runs just wait in socketReceivedDatagrams.
    connection = quicConnection()

    val stringKey = 13160703750806L
    logger.trace { name + decryptString(-923912430 - 30973, -923912430 - 37510, stringKey) }
    // Started only after connection is assigned, because quicThread reads it immediately.
    val thread = thread(isDaemon = true, name = decryptString(-923912430 - 30974, -923912430 - 34384, stringKey) + peer,
                        priority = Thread.MAX_PRIORITY, block = ::quicThread)

    // The worker only notices a dead lifetime after its current poll returns, so the join can wait
    // up to one poll timeout before the state is set to Disconnected.
    lifetime.onTermination {
      val terminationKey = 38464300566439L
      logger.trace { name + decryptString(1426565880 - 40927, -1426565880 + 13305, terminationKey) }
      ThreadUtil.gracefullyJoinThread(thread)
      myConnectionState.trySet(Disconnected)
    }
  }

  // Builds the quiche config with the idle timeout and two protocol identifiers, then starts a
  // client handshake toward hostName with a fresh random 16-byte source connection ID.
  private fun quicConnection(): PointerByReference {
    val stringKey = 138384146306884L
    val scid = Random.nextBytes(16)

    val config = QuicheConfig()
    config.setCommonSensibleOptions(idleTimeout)
    config.setSupportedProtocols(decryptString(-300019230 - 13849, -300019230 - 6300, stringKey),
                                 decryptString(-300019230 - 13850, 300019230 + 15779, stringKey))

    // Both socket addresses go to quiche with their native lengths, so quiche can tag and validate
    // the path.
    return Quiche.library.quiche_connect(hostName,
                                         scid,
                                         NativeSize(scid.size.toLong()),
                                         localSockAddress.getQuicheSockAddr(),
                                         localSockAddress.getNativeSize(),
                                         peerSockAddr.getQuicheSockAddr(),
                                         peerSockAddr.getNativeSize(),
                                         config.getPointer())

  }

  // The worker loop owns the connection handle and both shared buffers. It ends when the state
  // stops being active, the lifetime dies, or an exception escapes. An InterruptedException ends
  // it quietly, and any other Throwable sets Failed.
  private fun quicThread() {
    val stringKey = 21287710507314L
    // Native memory that backs the quiche_send_info filled by each quiche_conn_send call; it is
    // cleared when the thread exits.
    val callHelper = Memory(512)
    try {
      // 65536 bytes (65535 + 1), reused both for stream reads and for outgoing packets; this works
      // only because both uses happen on this one thread.
      val buf = ByteBuffer.allocate(UShort.MAX_VALUE.toInt() + 1)
      // One byte that quiche_conn_stream_recv sets to a nonzero value when the stream has reached
      // its end.
      val isFin = ByteBuffer.allocate(1)

      logger.info(name + decryptString(-1852543380 - 57520, -1852543380 - 42758, stringKey))
      while (ConnectionState.isActive(myConnectionState)) {
        // A negative value means quiche has no pending timer, so the wait falls back to one
        // second; for example, -1 becomes 1000000000 ns.
        val timeout = Quiche.library.quiche_conn_timeout_as_nanos(connection).let { timeAsNanos ->
          if (timeAsNanos < 0L) {
            1000000000L
          }
          else {
            timeAsNanos
          }
        }

        logger.trace {
          name + decryptString(-1852543380 - 57521, 1852543380 + 28297, stringKey) +
          Quiche.library.quiche_conn_timeout_as_millis(connection) +
          decryptString(-1852543380 - 57522, 1852543380 + 55681, stringKey)
        }
        // The returned token is discarded, so several queued tokens simply cause that many quick
        // extra passes.
        wakeupQueue.poll(timeout, TimeUnit.NANOSECONDS)

        // Checked again after waiting, because the lifetime or the state may have changed during
        // the poll.
        if (lifetime.isNotAlive || !ConnectionState.isActive(myConnectionState)) {
          logger.info(name + decryptString(-1852543380 - 57523, 1852543380 + 42183, stringKey) + myConnectionState.value +
                      decryptString(-1852543380 - 57524, 1852543380 + 46260, stringKey) + lifetime.isAlive)
          break
        }

        // Every queued datagram is fed to quiche before timeout handling, so late packets are
        // counted before the timers are evaluated.
        while (true) {
          val receivedProbe = socketReceivedDatagrams.poll() ?: break
          logger.trace {
            name + decryptString(-1852543380 - 57541, -1852543380 - 48127, stringKey) + receivedProbe.first.printToString() +
            decryptString(-1852543380 - 57542, 1852543380 + 60607, stringKey) + receivedProbe.second.size.toNativeSize()
          }
          // Describes the datagram as travelling from the peer to the local address, matching the
          // only source accepted by the socket filter.
          val recvInfo = quiche_recv_info(peerSockAddr.getQuicheSockAddr(), peerSockAddr.size(), localSockAddress.getQuicheSockAddr(),
                                          localSockAddress.size())
          val read = Quiche.library.quiche_conn_recv(connection, ByteBuffer.wrap(receivedProbe.second),
                                                     receivedProbe.second.size.toNativeSize(),
                                                     recvInfo).toLong()
          // A failing read is passed to assertQuicheError; an exception thrown here leaves the
          // loop through the Throwable catch, which sets Failed.
          assertQuicheError(decryptString(-1852543380 - 57543, 1852543380 + 41214, stringKey), read)
        }

        // Called on every pass, including passes woken early by datagrams or by send requests.
        Quiche.library.quiche_conn_on_timeout(connection)

        // The transition from Connecting to Connected happens here, once per connection.
        if (myConnectionState.value == Connecting) {
          val isEstablished = Quiche.library.quiche_conn_is_established(connection).toBoolean()
          logger.trace { name + decryptString(-1852543380 - 57544, 1852543380 + 40463, stringKey) + isEstablished }

          if (isEstablished) {
            myConnectionState.set(Connected)
          }
        }
        // a closed connection ends the thread unless it is in neither of these states
        if (Quiche.library.quiche_conn_is_closed(connection).toBoolean()) {
          // A close while still Connecting is reported as a timeout failure, while a close after
          // connecting counts as a normal disconnect.
          when (myConnectionState.value) {
            Connected -> {
              myConnectionState.set(Disconnected)
              break
            }
            Connecting -> {
              myConnectionState.set(Failed(QuicTimeoutException(decryptString(-1852543380 - 57545, -1852543380 - 49066, stringKey))))
              break
            }
            else -> {
              // just continue
            }
          }
        }

        // Streams are read only in the Connected state; in other states readable data stays inside
        // quiche.
        if (ConnectionState.isConnected(myConnectionState)) {
          val iter = Quiche.library.quiche_conn_readable(connection)
          try {
            while (true) {
              // A fresh holder is used for each iteration step to receive the next readable stream
              // ID.
              val stream_id = LongByReference()
              if (!Quiche.library.quiche_stream_iter_next(iter, stream_id).toBoolean()) {
                break
              }

              // Reads at most 65536 bytes per stream per pass; anything left stays readable for a
              // later pass.
              val recv = Quiche.library.quiche_conn_stream_recv(connection,
                                                                stream_id.value,
                                                                buf,
                                                                buf.capacity().toNativeSize(), isFin).toLong()
              assertQuicheError(decryptString(-1852543380 - 57546, 1852543380 + 47435, stringKey), recv)
              logger.trace {
                name + decryptString(-1852543380 - 57547, -1852543380 - 42322, stringKey) + stream_id.value + " " + recv +
                decryptString(-1852543380 - 57548, 1852543380 + 60958, stringKey)
              }
              // Only the first recv bytes are copied out, because buf is overwritten later; for
              // example, recv 1200 yields a 1200-byte array.
              receivedQueue.add(buf.array().copyOf(recv.toInt()))
              // A finished stream from the server closes the whole connection with application
              // error code 0 and no reason. The flush loop below still runs in this pass and sends
              // the close out.
              if (isFin.get(0).toBoolean()) {
                logger.info(name + decryptString(-1852543380 - 57533, 1852543380 + 32597, stringKey))

                val closeFin = Quiche.library.quiche_conn_close(connection, true.toByte(), 0L, Pointer.NULL,
                                                                0.toNativeSize())
                // A failed close is only logged; the state becomes Disconnected anyway.
                if (closeFin < 0) {
                  val errorName = getQuicheErrorName(closeFin)
                  logger.warn(decryptString(-1852543380 - 57534, 1852543380 + 28433, stringKey) + errorName)
                }

                myConnectionState.set(Disconnected)
                break
              }
            }
          }
          finally {
            // The iterator is freed even when a read throws.
            Quiche.library.quiche_stream_iter_free(iter)
          }
        }

        // Read again here because the stream handling above may have closed the connection.
        val isEstablished = Quiche.library.quiche_conn_is_established(connection).toBoolean()
        val inEarlyData = Quiche.library.quiche_conn_is_in_early_data(connection).toBoolean()
        logger.trace {
          name + decryptString(-1852543380 - 57535, -1852543380 - 38171, stringKey) + isEstablished +
          decryptString(-1852543380 - 57536, -1852543380 - 43907, stringKey) + inEarlyData
        }

        // queued stream data goes out only after the handshake or during early data
        if (isEstablished || inEarlyData) {
          while (true) {
            val stream2send = toSendQueue.poll() ?: break

            val sent = Quiche.library.quiche_conn_stream_send(connection, 4.toLong(), stream2send, stream2send.size.toNativeSize(),
                                                              false.toByte()).toLong()
            // When quiche reports no capacity, the whole array goes back to the head of the queue
            // and sending stops for this pass.
            if (sent.isQuicheErrDone()) {
              logger.trace { decryptString(-1852543380 - 57537, 1852543380 + 31096, stringKey) + stream2send.size }
              addToSendQueue(stream2send)
              break
            }
            assertQuicheError(decryptString(-1852543380 - 57538, 1852543380 + 45037, stringKey), sent)
            // quiche accepting more bytes than it was given is treated as a fatal IOException.
            if (sent > stream2send.size) {
              throw IOException(decryptString(-1852543380 - 57539, -1852543380 - 47638, stringKey) + sent +
                                decryptString(-1852543380 - 57540, 1852543380 + 39384, stringKey) + stream2send.size)
            }
            // For example, sending a 3000-byte array of which 1200 are accepted requeues the
            // remaining 1800 bytes first. The next poll takes that remainder, and a result of 0
            // stops the loop so it does not spin.
            if (sent < stream2send.size) {
              logger.trace {
                name + decryptString(-1852543380 - 57557, 1852543380 + 40058, stringKey) + sent +
                decryptString(-1852543380 - 57558, 1852543380 + 30722, stringKey) + stream2send.size
              }
              // the unsent rest goes back to the head of the queue
              addToSendQueue(stream2send.copyOfRange(sent.toInt(), stream2send.size))
              if (sent == 0L) {
                break
              }
            }
          }
        }

        // Each quiche_conn_send writes at most one packet into buf, and packets are sent until
        // quiche reports nothing left to send.
        while (true) {
          // Resets the position so quiche writes from the start of the backing array, which copyOf
          // below relies on.
          buf.rewind()
          logger.trace {
            name + decryptString(-1852543380 - 57559, -1852543380 - 59617, stringKey) + buf.capacity() +
            decryptString(-1852543380 - 57560, 1852543380 + 60444, stringKey) + buf.printToString()
          }
          val writeIntoBuffer = Quiche.library.quiche_conn_send(connection, buf, buf.capacity().toNativeSize(),
                                                                quiche_send_info(callHelper)).toLong()
          logger.trace {
            name + decryptString(-1852543380 - 57561, -1852543380 - 57970, stringKey) + writeIntoBuffer +
            decryptString(-1852543380 - 57562, 1852543380 + 51634, stringKey)
          }
          if (writeIntoBuffer.isQuicheErrDone()) {
            break
          }
          assertQuicheError(decryptString(-1852543380 - 57563, 1852543380 + 40921, stringKey), writeIntoBuffer)
          logger.trace {
            name + decryptString(-1852543380 - 57564, -1852543380 - 51133, stringKey) + writeIntoBuffer +
            decryptString(-1852543380 - 57549, -1852543380 - 59041, stringKey)
          }
          try {
            logger.trace {
              name + decryptString(-1852543380 - 57550, 1852543380 + 28919, stringKey) + writeIntoBuffer +
              decryptString(-1852543380 - 57551, -1852543380 - 48424, stringKey) + localSocket.localAddress.printToString() +
              decryptString(-1852543380 - 57552, -1852543380 - 35182, stringKey) + peer.printToString()
            }
            // Only the first writeIntoBuffer bytes form the packet; for example, a 1350-byte
            // result sends a 1350-byte datagram.
            localSocket.send(buf.array().copyOf(writeIntoBuffer.toInt()), peer)
          }
          catch (e: IOException) {
            // A failed socket send is only logged, and this packet is not resent by this loop.
            logger.warn(name + decryptString(-1852543380 - 57555, -1852543380 - 39983, stringKey) + e.message, e)
          }
        }
      }
    }
    catch (e: InterruptedException) {
      logger.info(name + decryptString(-1852543380 - 57573, 1852543380 + 56181, stringKey))
    }
    catch (t: Throwable) {
      logger.warn(name + decryptString(-1852543380 - 57575, 1852543380 + 44341, stringKey) + t.message, t)
      myConnectionState.set(Failed(t))
    }
    finally {
      // Runs on every exit path; after this the connection field must not be used.
      Quiche.library.quiche_conn_free(connection)
      callHelper.clear()
      logger.info(name + decryptString(-1852543380 - 57574, -1852543380 - 29477, stringKey))
    }
  }

  // Puts the array at the head so unsent bytes keep their order ahead of newer data, and wakes the
  // worker for another send attempt.
  private fun addToSendQueue(arr: ByteArray) {
    toSendQueue.addFirst(arr)
    wakeupQueue.add(true)
  }

  companion object {
    /**
     * 256 entries indexed by the low byte of a stored string's first character, giving the shift
     * applied to both rolling keys.
     */
    private val KEY_TABLE = intArrayOf(
      77, 107, 93, 144, 190, 194, 69, 33, 218, 182, 5, 146, 43, 27, 67, 34,
      26, 198, 80, 228, 235, 104, 112, 63, 73, 56, 86, 37, 35, 55, 28, 188,
      240, 155, 215, 23, 108, 61, 75, 96, 29, 220, 118, 153, 111, 11, 83, 59,
      10, 6, 148, 53, 91, 128, 150, 66, 230, 221, 120, 109, 187, 162, 99, 219,
      114, 253, 103, 21, 122, 1, 179, 44, 81, 163, 225, 196, 207, 170, 167, 166,
      159, 30, 201, 130, 241, 79, 180, 202, 89, 119, 105, 210, 216, 9, 134, 18,
      54, 160, 141, 252, 233, 123, 231, 46, 151, 131, 38, 19, 197, 227, 195, 32,
      171, 205, 102, 3, 51, 242, 4, 113, 147, 133, 58, 92, 8, 149, 222, 68,
      206, 246, 193, 129, 49, 209, 217, 158, 42, 168, 212, 186, 152, 161, 40, 71,
      226, 137, 251, 57, 20, 229, 174, 234, 25, 184, 125, 116, 7, 156, 24, 142,
      41, 232, 140, 14, 16, 208, 249, 244, 101, 0, 157, 82, 214, 78, 154, 199,
      115, 250, 117, 248, 126, 97, 173, 192, 62, 64, 247, 76, 22, 200, 70, 139,
      243, 237, 181, 172, 183, 52, 175, 88, 178, 236, 15, 95, 45, 50, 189, 47,
      36, 185, 132, 254, 98, 211, 65, 48, 110, 124, 87, 106, 39, 165, 169, 204,
      94, 138, 136, 213, 223, 13, 143, 135, 203, 177, 17, 12, 90, 85, 60, 121,
      176, 191, 145, 74, 245, 84, 238, 127, 239, 72, 31, 224, 255, 164, 2, 100,
    )

    /**
     * Both arrays have 60 slots. The first holds the masked strings built in init, and the second
     * caches each decoded string on first use.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    // Splits the two encoded blocks into length-prefixed chunks and unmasks each chunk.
    init {
      val decoded = arrayOfNulls<String>(60)
      // Mask entries are cycled by character index modulo 7; for example, index 9 uses mask[2] xor
      // chunkKey.
      val mask = intArrayOf(123, 108, 78, 68, 93, 95, 13)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 8
      var position = -1
      var chunkKey = 52
      var secondPart = false
      while (true) {
        position++
        val chunk = data.substring(position, position + chunkLength).toCharArray()
        for (j in chunk.indices) {
          chunk[j] = (chunk[j].code xor (chunkKey xor mask[j % 7])).toChar()
        }
        decoded[count++] = String(chunk).intern()
        position += chunkLength
        // After a chunk, the character at position holds the length of the next chunk.
        if (position < dataLength) {
          chunkLength = data[position].code
          continue
        }
        // The second block uses its own starting length and key, and decoding stops after that
        // block ends.
        if (secondPart) {
          break
        }
        data = ""
        dataLength = data.length
        chunkLength = 33
        position = -1
        chunkKey = 84
        secondPart = true
      }
      encryptedStrings = decoded
      decryptedStrings = arrayOfNulls(60)
    }

    // Decodes the string constant selected by the arguments once and caches it.
    private fun decryptString(slotKey: Int, seed: Int, key: Long): String {
      val keyBits = key.toInt()
      val slot = (slotKey xor keyBits xor 0xffffcc85.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        val shift = KEY_TABLE[chars[0].code and 0xff]
        val mixed = seed xor keyBits
        // Negative results wrap into 0..255; for example, a low byte of 16 with a shift of 40
        // gives -24, which becomes 232.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // Rotates the key right by 3 within 8 bits and then mixes in the decoded character;
            // for example, 232 rotates to 29 before the xor.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
