// Stand-in for the IDE host: the session of the client that the current piece of work runs for.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application

object ClientSessionsUtil {
  @JvmStatic
  fun getCurrentSession(application: Application): ClientAppSession {
    val clientId = ClientId.current
    return application.getService(ClientSessionsManager::class.java).getAppSessions(ClientKind.ALL).firstOrNull { it.clientId == clientId }
           ?: error("No session of client $clientId")
  }
}
