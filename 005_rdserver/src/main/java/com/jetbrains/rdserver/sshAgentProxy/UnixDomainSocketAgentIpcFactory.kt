/*
 * Provides ssh agent endpoints as Unix domain socket files. The factory picks a socket path inside
 * a fresh temporary folder, checks whether a path is taken, and wraps a path in an endpoint
 * without binding it. The endpoint binds a server channel in open. Each accept then returns stream
 * pairs for one client and records the peer's user name where the platform reports it. close stops
 * the server but leaves the socket file, which cleanup deletes together with its folder when the
 * folder carries the factory's prefix. open must come before accept, or accept throws
 * ClosedChannelException.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.jetbrains.codeWithMe.model.RequesterProcessInfo
import java.io.IOException
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ClosedChannelException
import java.nio.channels.ServerSocketChannel
import java.nio.file.Files
import java.nio.file.Path
import jdk.net.ExtendedSocketOptions

/** Agent endpoints as Unix domain socket files, the way `SSH_AUTH_SOCK` names them. */
class UnixDomainSocketAgentIpcFactory : SshAgentIpcFactory {
  /**
   * Any file at the path counts, not only a socket.
   */
  override fun exists(key: String): Boolean = Files.exists(Path.of(key))

  // A fresh owner-only folder keeps the socket out of other users' reach.
  override fun generateKey(): String = Files.createTempDirectory(DIRECTORY_PREFIX).resolve("agent.sock").toString()

  /**
   * Nothing is bound yet; the socket file appears only when open is called.
   */
  override fun create(key: String): SshAgentIpc = UnixDomainSocketAgentIpc(Path.of(key))

  companion object {
    // cleanup checks folder names against this prefix, so that only folders made by generateKey
    // are removed.
    internal const val DIRECTORY_PREFIX = "ssh-agent-proxy"
  }
}

private class UnixDomainSocketAgentIpc(private val path: Path) : SshAgentIpc {
  @Volatile
  private var server: ServerSocketChannel? = null

  override val key: String get() = path.toString()

  override val isOpen: Boolean get() = server?.isOpen == true

  @Volatile
  override var requesterProcessInfo: RequesterProcessInfo? = null
    private set

  override fun open() {
    val channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX)
    try {
      // Binding creates the socket file and fails if something already exists at the path.
      channel.bind(UnixDomainSocketAddress.of(path))
    }
    catch (e: IOException) {
      // Closing the unbound channel keeps it from leaking; server stays null, so isOpen remains
      // false.
      channel.close()
      throw e
    }
    server = channel
  }

  override fun accept(): SshAgentIpc.Streams {
    // A null server (open never succeeded) is reported the same way as a closed channel.
    val client = (server ?: throw ClosedChannelException()).accept()
    requesterProcessInfo = try {
      // SO_PEERCRED gives the connecting process's user; no process details are filled in.
      RequesterProcessInfo(client.getOption(ExtendedSocketOptions.SO_PEERCRED).user().name, null)
    }
    catch (e: UnsupportedOperationException) {
      // Resetting to null keeps the previous client's user from being reported for this one.
      null
    }
    // Closing the returned Streams closes the client channel, which ends both streams.
    return SshAgentIpc.Streams(Channels.newInputStream(client), Channels.newOutputStream(client), client)
  }

  override fun close() {
    server?.close()
  }

  override fun cleanup() {
    // The socket file is deleted first, because deleteIfExists refuses to remove a folder that is
    // not empty.
    Files.deleteIfExists(path)
    val folder = path.parent
    if (folder != null && folder.fileName.toString().startsWith(UnixDomainSocketAgentIpcFactory.DIRECTORY_PREFIX)) {
      Files.deleteIfExists(folder)
    }
  }
}
