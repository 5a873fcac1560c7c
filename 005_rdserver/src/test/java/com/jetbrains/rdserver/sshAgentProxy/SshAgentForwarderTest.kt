/*
 * Tests SshAgentForwarder, which opens a Unix domain socket at ipcKey and serves SSH agent
 * protocol requests there by passing them to the client's SshAgentConnection. start must finish
 * before ipcKey is used. Ending the lifetime stops the agent and deletes its socket and folder.
 * The tests send raw framed messages and run ssh-add, and they also cover socket reuse, shutdown
 * and a start that fails.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SshAgentIdentity
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.SocketChannel
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test

class SshAgentForwarderTest {
  // An ssh-ed25519 public key blob: string "ssh-ed25519", string of 32 key bytes.
  private val keyBlob = sshStrings("ssh-ed25519".toByteArray(), ByteArray(32) { it.toByte() })

  /** The client's agent: knows one key and signs only with it. */
  private val remoteAgent = object : SshAgentConnection {
    // Records each identities request so a test can check the requester information the forwarder
    // attached.
    val identityRequests = ArrayList<RequestIdentitiesArg>()
    override fun requestIdentities(arg: RequestIdentitiesArg) =
      listOf(SshAgentIdentity(keyBlob, "client key".toByteArray())).also { identityRequests.add(arg) }
    // The signature is the data reversed, so a test can see the data passed through. Any other key
    // blob gets a failure.
    override fun sign(arg: SignRequestArg): SignRequestResult =
      if (arg.publicKeyBlob.contentEquals(keyBlob)) SuccessSignRequestResult(arg.data.reversedArray()) else FailureSignRequestResult("unknown key")
  }

  /**
   * Terminated after each test. This stops any forwarder a test started.
   */
  private val lifetime = LifetimeDefinition()

  @AfterEach
  fun close() = lifetime.terminate()

  /**
   * Blocks until start completes, so the socket is listening when the test connects.
   */
  private fun startForwarder(keyToReuse: String? = null) =
    SshAgentForwarder(lifetime, remoteAgent, keyToReuse).also { runBlocking { it.start() } }

  /**
   * Encodes SSH wire strings: a 4-byte big-endian length followed by the bytes. For example, [1,
   * 2, 3] becomes 00 00 00 03 01 02 03.
   */
  private fun sshStrings(vararg strings: ByteArray): ByteArray = ByteArrayOutputStream().also { bytes ->
    DataOutputStream(bytes).use { out -> strings.forEach { out.writeInt(it.size); out.write(it) } }
  }.toByteArray()

  /** Sends one framed request to the agent socket and returns the framed answer's payload. */
  private fun ask(socket: String, request: ByteArray): DataInputStream =
    SocketChannel.open(StandardProtocolFamily.UNIX).use { channel ->
      channel.connect(UnixDomainSocketAddress.of(socket))
      // Sends the frame as a 4-byte length followed by the message. Flushing before reading
      // ensures the request has left before the test waits for the answer.
      DataOutputStream(Channels.newOutputStream(channel)).apply { writeInt(request.size); write(request); flush() }
      val input = DataInputStream(Channels.newInputStream(channel))
      // Reads the answer's length, then exactly that many bytes. The returned stream holds only
      // the payload, starting with its message type byte.
      DataInputStream(input.readNBytes(input.readInt()).inputStream())
    }

  @Test
  fun `an identities request on the agent socket is answered with the client's keys`() {
    val forwarder = startForwarder()
    // Sends message type 11, the SSH agent identities request, which has no body.
    val answer = ask(forwarder.ipcKey, byteArrayOf(11))
    assertEquals(12, answer.readByte().toInt())
    // The answer holds a key count, then for each key a blob string and a comment string.
    assertEquals(1, answer.readInt())
    assertArrayEquals(keyBlob, answer.readNBytes(answer.readInt()))
    assertEquals("client key", String(answer.readNBytes(answer.readInt())))
    // The forwarder fills the requester's user from the connecting process, which here is the test
    // JVM's user.
    assertEquals(System.getProperty("user.name"), remoteAgent.identityRequests.single().requesterProcessInfo?.user)
  }

  @Test
  fun `a sign request is answered with the signature, or with a failure when the agent refuses`() {
    val forwarder = startForwarder()
    // Sends a sign request: type 13, the key blob string, the data string [1, 2, 3] and 4 bytes of
    // flags set to 0.
    val signed = ask(forwarder.ipcKey, byteArrayOf(13) + sshStrings(keyBlob, byteArrayOf(1, 2, 3)) + byteArrayOf(0, 0, 0, 0))
    assertEquals(14, signed.readByte().toInt())
    // Type 14 carries the signature string, here [3, 2, 1] from the reversing agent.
    assertArrayEquals(byteArrayOf(3, 2, 1), signed.readNBytes(signed.readInt()))

    val refused = ask(forwarder.ipcKey, byteArrayOf(13) + sshStrings(byteArrayOf(9), byteArrayOf(1)) + byteArrayOf(0, 0, 0, 0))
    // The unknown key blob [9] makes the agent refuse, and the forwarder answers with type 5, the
    // agent failure message.
    assertEquals(5, refused.readByte().toInt())
  }

  @Test
  fun `a local ssh client pointed at the socket lists the client's key`() {
    // Skipped when ssh-add is not installed at this path.
    assumeTrue(File("/usr/bin/ssh-add").canExecute())
    val forwarder = startForwarder()
    val process = ProcessBuilder("/usr/bin/ssh-add", "-l").redirectErrorStream(true)
      .apply { environment()["SSH_AUTH_SOCK"] = forwarder.ipcKey }.start()
    val output = process.inputStream.bufferedReader().readText()
    assertEquals(0, process.waitFor(), output)
    // The key type ED25519 in the output shows that ssh-add parsed the forwarded key blob.
    assertTrue(output.contains("client key (ED25519)"), output)
  }

  @Test
  fun `a free key is reused, and ending the lifetime stops the agent and removes its socket`() {
    // The folder is created with the factory's prefix, and the assertions below show the forwarder
    // removes it together with its socket.
    val folder = Files.createTempDirectory(UnixDomainSocketAgentIpcFactory.DIRECTORY_PREFIX)
    val key = folder.resolve("agent.sock").toString()
    val forwarder = startForwarder(key)
    assertEquals(key, forwarder.ipcKey)
    assertTrue(forwarder.isAlive())

    lifetime.terminate()
    // Waits up to 5000 ms for the agent to finish, so the checks below do not race its shutdown.
    forwarder.waitFor(5000)
    assertFalse(forwarder.isAlive())
    assertFalse(Files.exists(Path.of(key)))
    assertFalse(Files.exists(folder))
  }

  @Test
  fun `start fails when the socket cannot be opened`() {
    // The parent folder does not exist, so the socket cannot be bound and start throws
    // IOException.
    val forwarder = SshAgentForwarder(lifetime, remoteAgent, "/nonexistent-folder/agent.sock")
    assertThrows(IOException::class.java) { runBlocking { forwarder.start() } }
  }
}
