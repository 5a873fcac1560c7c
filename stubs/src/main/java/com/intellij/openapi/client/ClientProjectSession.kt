// Stand-in for the IDE host: a client's session with a project.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project

interface ClientProjectSession {
  val clientId: ClientId
  val project: Project
  /** The client's application session: the registered one with this client id. */
  val appSession: ClientAppSession
    get() = com.intellij.openapi.application.ApplicationManager.getApplication().getService(ClientSessionsManager::class.java)
      .getAppSessions(ClientKind.ALL).first { it.clientId == clientId }
  val isController: Boolean get() = appSession.isController
}
