package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.jetbrains.rdserver.ports.PortSelector
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Paths
import java.security.SecureRandom
import java.util.Base64

/** Where the host listens for direct connections and the token that a client must bring. */
data class DirectConnectionDetails(val address: Pair<InetAddress, Int>, val joinToken: String)

/** The unattended mode of the host: a listening socket for direct connections and the projects it opens. */
class UnattendedModeManagerImpl : Disposable {
  @Volatile
  private var server: ServerSocket? = null
  @Volatile
  private var details: DirectConnectionDetails? = null

  /** Starts listening at [bindAddress] (loopback when null) on the port that [portSelector] gives; once. */
  @Synchronized
  fun initUnattendedMode(bindAddress: InetAddress?, portSelector: PortSelector): DirectConnectionDetails {
    details?.let { return it }
    val socket = portSelector.bind(bindAddress ?: InetAddress.getLoopbackAddress())
    val token = ByteArray(24).also { SecureRandom().nextBytes(it) }
    val result = DirectConnectionDetails(socket.inetAddress to socket.localPort,
                                         Base64.getUrlEncoder().withoutPadding().encodeToString(token))
    server = socket
    details = result
    Thread({ acceptLoop(socket) }, "Unattended host connections").apply { isDaemon = true }.start()
    LOG.info("Unattended mode listens on ${socket.inetAddress.hostAddress}:${socket.localPort}")
    return result
  }

  private fun acceptLoop(socket: ServerSocket) {
    while (!socket.isClosed) {
      val client: Socket = try {
        socket.accept()
      }
      catch (e: IOException) {
        return
      }
      LOG.info("Direct connection from ${client.remoteSocketAddress}")
      client.close()
    }
  }

  /** The link that joins this host directly, or null before unattended mode is started. */
  fun remoteDevDirectLink(): String? {
    val current = details ?: return null
    return "tcp://${current.address.first.hostAddress}:${current.address.second}#jt=${current.joinToken}"
  }

  fun openProject(path: String): Project = ProjectManager.getInstance().openProject(Paths.get(path))

  override fun dispose() {
    server?.close()
  }

  companion object {
    private val LOG = logger<UnattendedModeManagerImpl>()

    val UNATTENDED_HOST_PROJECT_LINK_KEY: Key<String?> = Key.create("unattended.host.project.link")

    fun getInstance(): UnattendedModeManagerImpl =
      ApplicationManager.getApplication().getService(UnattendedModeManagerImpl::class.java)

    /** "true"/"false" in any case, or a number where 0 is false; null for anything else. */
    fun toBooleanWithNumerics(value: String?): Boolean? {
      val text = value?.trim() ?: return null
      return text.toBooleanStrictOrNull() ?: text.lowercase().toBooleanStrictOrNull() ?: text.toLongOrNull()?.let { it != 0L }
    }
  }
}
