/*
 * Runs a local SSH agent endpoint, a Unix domain socket or a Windows named pipe, on a background
 * daemon thread and forwards identity-list and sign requests from local clients to a remote agent
 * connection. start() launches the thread, which opens the endpoint, completes agentStarted so
 * that start() can return, and then serves clients one at a time. Each client sends
 * length-prefixed messages; processIncomingMessage decodes each one and writes back a
 * length-prefixed reply. When the lifetime terminates, close() shuts the endpoint, the accept loop
 * stops, and the finally block closes and cleans up the endpoint.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.util.SystemInfoRt
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.annotations.TestOnly
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.channels.ClosedChannelException
import kotlin.concurrent.thread

internal class SshAgentForwarder(
  val lifetime: Lifetime,
  private val sshRemoteAgentProxy: SshAgentConnection,
  private val ipcKeyToReuse: String?
) {
  companion object {
    private val logger = Logger.getInstance(SshAgentForwarder::class.java)

    /**
     * The factory is chosen once, when the class is initialized; on any OS other than Unix or
     * Windows, class initialization fails with error().
     */
    val ipcFactory: SshAgentIpcFactory = when {
      SystemInfoRt.isUnix -> UnixDomainSocketAgentIpcFactory()
      SystemInfoRt.isWindows -> WindowsNamedPipeSshAgentIpcFactory()
      else -> error("Unsupported OS")
    }
  }

  // Reuses the given key only if no IPC endpoint exists for it yet
  val ipcKey: String by lazy {
    // A fresh key is generated when none is given or when an endpoint for the given key already
    // exists; otherwise the given key is used as is.
    if (this.ipcKeyToReuse == null || ipcFactory.exists(this.ipcKeyToReuse)) {
      ipcFactory.generateKey()
    }
    else {
      this.ipcKeyToReuse
    }
  }

  /**
   * The endpoint is created on first access, using whatever ipcKey resolves to at that moment.
   */
  private val agentIpc : SshAgentIpc by lazy { ipcFactory.create(ipcKey) }

  /**
   * Completed normally right after the endpoint opens, or exceptionally if opening fails; start()
   * suspends on it.
   */
  private val agentStarted = CompletableDeferred<Unit>()

  init {
    // Exceptions thrown by close() during termination are logged and never propagated to the
    // lifetime.
    lifetime.onTermination {
      runCatching {
        close()
      }.getOrLogException(logger)
    }
  }

  @get:TestOnly
  val sshAgentIpc: SshAgentIpc
    get() = agentIpc


  private fun startForwarding() {
    try {
      agentIpc.open()
      agentStarted.complete(Unit)
      logger.info("SSH proxy agent has successfully started")

      // Clients are served one after another: the next accept() runs only after the previous
      // client's streams are finished and closed.
      while (lifetime.isAlive && agentIpc.isOpen) {
        try {
          agentIpc.accept().use { clientIPC ->
            logger.info("Accepted a new SSH client connection")
            try {
              processAcceptedIPC(clientIPC)
            } catch (e: ClosedChannelException) {
              // Rethrown so that the outer catch ends the accept loop; any other per-client error
              // is only logged, and the loop keeps accepting.
              throw e
            }
            catch (e: Throwable) {
              logger.error("Exception during processing of SSH client socket", e)
            }
          }
        } catch (e: ClosedChannelException) {
          logger.info("IPC background task is finished: ${agentIpc.key} for ${e.message}")
          break
        }
      }
    }
    catch (e: IOException) {
      // If this happens before the endpoint opened, start() rethrows the error; once agentStarted
      // is already complete, this call has no effect.
      agentStarted.completeExceptionally(e)
      logger.error("I/O error while processing SSH client socket", e)
    }
    catch (e: Throwable) {
      agentStarted.completeExceptionally(e)
      logger.error("An unexpected exception on backend during SSH proxy", e)
    }
    finally {
      // Cleanup runs even if close() fails.
      try {
        agentIpc.close()
      }
      catch (e: IOException) {
        logger.error("Failed to close SSH proxy socket", e)
      }
      logger.trace("IPC server socket on backend is closed: ${agentIpc.key}")
      try {
        agentIpc.cleanup()
      }
      catch (e: Throwable) {
        logger.warn("Failed to remove IPC key: ${e.message}")
      }
    }
  }

  /**
   * Each frame is a 4-byte big-endian length followed by the payload; for example, 00 00 00 05
   * followed by five bytes is one message. An end of stream at a frame boundary surfaces as
   * EOFException from readInt and ends the session normally.
   */
  private fun processAcceptedIPC(streams: SshAgentIpc.Streams) {
    DataInputStream(streams.inputStream).use { inputStream ->
      DataOutputStream(streams.outputStream).use { outputStream ->
        try {
          while (true) {
            val incomingMessageLength = inputStream.readInt()
            if (logger.isTraceEnabled) logger.trace("IPC input message length: $incomingMessageLength")
            val incomingMessage = inputStream.readNBytes(incomingMessageLength)
            // Each message is parsed from its own buffer, so a handler cannot read past its frame
            // into the next one.
            DataInputStream(ByteArrayInputStream(incomingMessage)).use { incomingMessageStream ->
              processIncomingMessage(incomingMessageStream, outputStream)
            }
          }
        } catch (_: EOFException) {
          logger.info("Stream is closed.")
        }
        catch (e: ClosedChannelException) {
          logger.info("Stream is closed. The forwarder is stopped.")
          // Propagated so that startForwarding stops accepting.
          throw e
        }
        catch (e: Throwable) {
          logger.error("An exception occurred while reading from the remote: ", e)
        }
      }
    }
  }

  /**
   * The reply is built in a buffer first so that its length can be written before it; an unknown
   * opcode produces a reply of length 0 with no body.
   */
  private fun processIncomingMessage(incomingMessageStream: DataInputStream, dataOutputStream: DataOutputStream) {
    val bytes = ByteArrayOutputStream()
    val outputStream = DataOutputStream(bytes)

    val messageOpcode = incomingMessageStream.readByte()
    if (messageOpcode == SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION.value) {
      if (logger.isTraceEnabled) logger.trace("SSH_AGENTC_EXTENSION")
      // readUTF expects a 2-byte length prefix and Java's modified UTF-8 encoding. Every extension
      // request is answered with SSH_AGENT_FAILURE.
      val extensionName = incomingMessageStream.readUTF()
      if (logger.isTraceEnabled) logger.trace("Extension name: $extensionName")
      outputStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
    }
    else if (messageOpcode == SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value) {
      if (logger.isTraceEnabled) logger.trace("SSH_AGENTC_REQUEST_IDENTITIES")
      // If the remote request fails, the client gets an identities answer with zero keys instead
      // of a failure reply.
      val identities = try {
        sshRemoteAgentProxy.requestIdentities(RequestIdentitiesArg(agentIpc.requesterProcessInfo))
      } catch (e: Throwable) {
        logger.warn("An exception occurred while requesting available identities: ", e)
        emptyList()
      }
      if (logger.isTraceEnabled) logger.trace("Identities received")

      // Send the list of identities back
      outputStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER.value.toInt())
      // The reply body is the opcode, the key count, then for each key a 4-byte length plus the
      // blob and a 4-byte length plus the comment. For example, one key with a 51-byte blob and a
      // 4-byte comment gives 1+4+4+51+4+4 = 68 bytes.
      outputStream.writeInt(identities.size)

      identities.forEach { (keyBlob, keyComment) ->
        outputStream.writeInt(keyBlob.size)
        outputStream.write(keyBlob)
        outputStream.writeInt(keyComment.size)
        outputStream.write(keyComment)
      }
    }
    else if (messageOpcode == SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST.value) {
      if (logger.isTraceEnabled) logger.trace("SSH_AGENTC_SIGN_REQUEST")
      val publicKeyBlobLength = incomingMessageStream.readInt()
      val publicKeyBlob = incomingMessageStream.readNBytes(publicKeyBlobLength)
      val dataLength = incomingMessageStream.readInt()
      val data = incomingMessageStream.readNBytes(dataLength)
      val flags = incomingMessageStream.readInt()

      // Exceptions from sign() are not caught here; processAcceptedIPC logs them and ends that
      // client's session.
      val signRequestResult = sshRemoteAgentProxy.sign(SignRequestArg(publicKeyBlob, data, flags.toUInt(), agentIpc.requesterProcessInfo, null))

      if (logger.isTraceEnabled) logger.trace("Sign request result received")
      when (signRequestResult) {
        is SuccessSignRequestResult -> {
          if (logger.isTraceEnabled) logger.trace("Sending signature to the client")
          // Send the signature back
          outputStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE.value.toInt())
          outputStream.writeInt(signRequestResult.signature.size)
          outputStream.write(signRequestResult.signature)
        }
        is FailureSignRequestResult -> {
          if (logger.isTraceEnabled) logger.trace("Sending error to the client")
          // Send error back
          outputStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
        }
      }
    }
    else {
      if (logger.isTraceEnabled) logger.trace("Unknown message opcode from the frontend - ${messageOpcode}")
    }

    // For example, a failure reply of one byte is written as 00 00 00 01 followed by the opcode.
    val outputBytes = bytes.toByteArray()
    dataOutputStream.writeInt(outputBytes.size)
    dataOutputStream.write(outputBytes)
  }

  /**
   * Starts the thread and suspends until the endpoint has opened, rethrowing the error if opening
   * failed.
   */
  suspend fun start() {
    if(!forwardingThread.isAlive) {
      forwardingThread.start()
    } else {
      throw IllegalArgumentException("SshAgentForwarder is already started. There is a strict one call rule for `start` function.")
    }
    agentStarted.await()
  }

  /**
   * The thread is created but not started, and it is a daemon, so it does not keep the JVM
   * running.
   */
  private val forwardingThread = thread(start = false, isDaemon = true, name = "SSH proxy backend") {
    try {
      startForwarding()
    }
    catch (e: Throwable) {
      logger.error("An unexpected exception on backend during SSH proxy", e)
    }
  }

  /**
   * Per Thread.join, this returns when the thread ends or the timeout elapses; a value of 0 waits
   * without limit.
   */
  fun waitFor(timeoutMs: Long) {
    forwardingThread.join(timeoutMs)
  }

  fun isAlive(): Boolean = forwardingThread.isAlive

  @Throws(IOException::class)
  fun close() {
    // The accept loop treats a ClosedChannelException as the signal to stop.
    agentIpc.close()
  }
}
