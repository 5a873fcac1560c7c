package com.jetbrains.rdserver.sshAgentProxy

import java.io.File
import java.io.IOException
import java.util.UUID

/** Agent endpoints as Windows named pipes, the way the Windows OpenSSH client reaches its agent. */
class WindowsNamedPipeSshAgentIpcFactory : SshAgentIpcFactory {
  override fun exists(key: String): Boolean = File(key).exists()

  override fun generateKey(): String = "\\\\.\\pipe\\ssh-agent-proxy-" + UUID.randomUUID()

  // The JDK can connect to a named pipe but not serve one; serving it needs native calls this build does not make.
  override fun create(key: String): SshAgentIpc = throw IOException("Serving the named pipe $key is not supported")
}
