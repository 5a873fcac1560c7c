// Stand-in for the IDE host: a client's session with the application.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId

interface ClientAppSession {
  val clientId: ClientId
  /** Whether this client controls the host (the owner), rather than joined as a guest. */
  val isController: Boolean
}
