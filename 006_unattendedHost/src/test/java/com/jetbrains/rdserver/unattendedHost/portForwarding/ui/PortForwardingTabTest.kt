/*
 * Tests the controllerSession lookup, each test on a fresh application. Guest and controller
 * sessions are registered with ClientSessionsManager. A URL fired through controllerSession's port
 * forwarding openUrlInBrowser signal must reach a listener on the controller's protocol. With no
 * controller, reading controllerSession throws IllegalStateException. Three tab classes are
 * expected to fail loading with a LinkageError.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.components.service
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.unattendedHost.controllerSession
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class PortForwardingTabTest {
  @BeforeEach
  fun newApplication() = ApplicationManager.setApplication(ApplicationImpl())

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  @Test
  fun `a reverse port's URL goes to the controller's browser`() {
    // The guest is registered first, so getting the controller back shows the lookup does not
    // simply take the first session.
    val guest = ClientAppSession(ClientType.GUEST)
    val controller = ClientAppSession(ClientType.CONTROLLER)
    application.service<ClientSessionsManager>().registerAppSession(guest)
    application.service<ClientSessionsManager>().registerAppSession(controller)
    val opened = mutableListOf<String>()
    // With the Eternal lifetime, the listener is never removed during the test; it collects each
    // URL fired into opened.
    controller.protocol.portForwardingModel.openUrlInBrowser.advise(Lifetime.Eternal) { opened.add(it) }

    assertSame(controller, application.controllerSession)
    application.controllerSession.protocol.portForwardingModel.openUrlInBrowser.fire("http://localhost:3000")
    assertEquals(listOf("http://localhost:3000"), opened)
  }

  @Test
  fun `without a controller there is no controller session`() {
    application.service<ClientSessionsManager>().registerAppSession(ClientAppSession(ClientType.GUEST))
    assertThrows(IllegalStateException::class.java) { application.controllerSession }
  }

  @Test
  fun `the tab's classes stop at their hidden string tables`() {
    for (name in listOf("PortForwardingTabState", "PortForwardingTabStateUpdater", "data.ForwardedPortUiData")) {
      // Names are resolved against this test's own package, e.g. data.ForwardedPortUiData becomes
      // a class in the ui.data subpackage.
      assertThrows(LinkageError::class.java) { Class.forName("${javaClass.packageName}.$name") }
    }
  }
}
