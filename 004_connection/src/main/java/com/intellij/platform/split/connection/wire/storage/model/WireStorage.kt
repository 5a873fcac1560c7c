package com.intellij.platform.split.connection.wire.storage.model

import com.intellij.codeWithMe.ClientId
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The wire endpoints of this process: to each client (on the host) and to each server (on a client), while their lifetimes live. */
class WireStorage {
  private val serverToClients = ConcurrentHashMap<ClientId, WireEndpoint>()
  private val clientToServers = CopyOnWriteArrayList<WireEndpoint>()

  fun registerServerToClient(lifetime: Lifetime, clientId: ClientId, endpoint: WireEndpoint) {
    serverToClients[clientId] = endpoint
    lifetime.onTermination { serverToClients.remove(clientId, endpoint) }
  }

  fun registerClientToServer(lifetime: Lifetime, endpoint: WireEndpoint) {
    clientToServers.add(endpoint)
    lifetime.onTermination { clientToServers.remove(endpoint) }
  }

  fun getServerToClients(clientId: ClientId): WireEndpoint? = serverToClients[clientId]

  fun getClientToServers(): List<WireEndpoint> = clientToServers

  /** The active connection to the client [clientId], if it is connected. */
  fun getClientConnection(clientId: ClientId): WireConnection? = getServerToClients(clientId)?.channel()?.connectionInfo()?.activeConnection()
}
