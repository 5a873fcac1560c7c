// Stand-in for the IDE host: the application-level session of a client, its per-client services and the session list.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.ComponentManagerImpl
import java.util.concurrent.CopyOnWriteArrayList

enum class ClientType { LOCAL, CONTROLLER, GUEST }

enum class ClientKind {
  LOCAL, CONTROLLER, GUEST, REMOTE, ALL;

  fun matches(type: ClientType): Boolean = when (this) {
    LOCAL -> type == ClientType.LOCAL
    CONTROLLER -> type == ClientType.CONTROLLER
    GUEST -> type == ClientType.GUEST
    REMOTE -> type != ClientType.LOCAL
    ALL -> true
  }
}

/** Creates its per-client services on first request, handing itself to their constructors. */
open class ClientAppSession(val type: ClientType, val clientId: ClientId = ClientId("Client-" + type)) : ComponentManagerImpl() {
  /** Whether this client controls the host (the owner), rather than joined as a guest. */
  val isController: Boolean get() = type == ClientType.CONTROLLER
  val isLocal: Boolean get() = type == ClientType.LOCAL
  val isRemote: Boolean get() = !isLocal
  /** The client's sessions with the open projects. */
  val projectSessions: MutableList<ClientProjectSession> = CopyOnWriteArrayList()
  override fun serviceLevel() = "applicationService"
  override fun constructorArgument(type: Class<*>): Any? = if (type.isInstance(this)) this else null
}

/** A client's session with [project]: creates its per-client project services on first request. */
class ClientProjectSessionImpl(override val appSession: ClientAppSession, override val project: com.intellij.openapi.project.Project)
  : ComponentManagerImpl(), ClientProjectSession {
  override val clientId: ClientId get() = appSession.clientId
  override fun serviceLevel() = "projectService"
  override fun constructorArgument(type: Class<*>): Any? = if (type.isInstance(this)) this else null
}

/** Runs [action] for each connected session of [kind]. */
fun com.intellij.openapi.application.Application.forEachSession(kind: ClientKind, action: (ClientAppSession) -> Unit) {
  getService(ClientSessionsManager::class.java).getAppSessions(kind).forEach(action)
}

/** The application service that keeps the connected sessions. */
class ClientSessionsManager {
  private val sessions = CopyOnWriteArrayList<ClientAppSession>()

  fun getAppSessions(kind: ClientKind): List<ClientAppSession> = sessions.filter { kind.matches(it.type) }

  fun registerAppSession(session: ClientAppSession) {
    sessions.add(session)
  }
}
