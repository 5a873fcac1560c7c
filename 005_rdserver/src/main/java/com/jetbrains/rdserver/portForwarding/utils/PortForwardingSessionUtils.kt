package com.jetbrains.rdserver.portForwarding.utils

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Port forwarding sessions and suggestions open to clients, by the id the clients know them by. */
object PortForwardingSessionUtils {
  val sessionsMap: MutableMap<UUID, Any> = ConcurrentHashMap()
}
