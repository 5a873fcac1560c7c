// Stand-in for the IDE host: a client's session with a project.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project

interface ClientProjectSession {
  val clientId: ClientId
  val project: Project
}
