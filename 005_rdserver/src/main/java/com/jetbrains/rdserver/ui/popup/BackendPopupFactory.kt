/*
 * Decides on each call: if the current client id belongs to a remote session, choosers and
 * balloons are built for that session; otherwise the base factory builds them as it normally
 * would.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.popup.BalloonBuilder
import com.intellij.openapi.ui.popup.IPopupChooserBuilder
import com.intellij.openapi.ui.popup.JBPopupFactory
import java.util.Vector
import javax.swing.JComponent
import javax.swing.JList

/** The popup factory of the host: choosers and balloons asked for by a remote client are shown to that client. */
class BackendPopupFactory : JBPopupFactory() {
  override fun <T> createPopupChooserBuilder(list: List<T>): IPopupChooserBuilder<T> {
    val session = currentRemoteSession() ?: return super.createPopupChooserBuilder(list)
    // The list is copied into a Vector to back the JList that the client's chooser shows.
    return BackendBePopupChooserBuilder(session, JList(Vector(list)))
  }

  override fun createBalloonBuilder(content: JComponent): BalloonBuilder {
    val session = currentRemoteSession() ?: return super.createBalloonBuilder(content)
    return RdBalloonBuilder(session, content)
  }

  private fun currentRemoteSession(): ClientAppSession? {
    // With no current client id, this is host-side code. Only remote sessions are searched, so a
    // client id of any other kind also falls back to the base factory.
    val clientId = ClientId.currentOrNull ?: return null
    return service<ClientSessionsManager>().getAppSessions(ClientKind.REMOTE).firstOrNull { it.clientId == clientId }
  }
}
