/*
 * Tests the backend's popup support for a guest client registered with the session manager. It
 * checks which builder the popup factory hands out depending on the current client id. It checks
 * how a list popup's content becomes a BeList and reports a choice, and how removal of an active
 * popup is reported. It also covers how balloons are built and how a point next to a stored
 * component becomes an anchored position. setUp installs a fresh application and registers the
 * guest, and tearDown exits it.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.ui.popup.AbstractPopup
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeList
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import java.awt.Point
import javax.swing.JLabel
import javax.swing.JList
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PopupChooserTest {
  private val guest = ClientAppSession(ClientType.GUEST, ClientId("guest"))

  @BeforeEach
  fun setUp() {
    ApplicationManager.setApplication(ApplicationImpl())
    // The calls made under the guest's client id below rely on this session being registered.
    service<ClientSessionsManager>().registerAppSession(guest)
  }

  @AfterEach
  fun tearDown() = ApplicationManager.getApplication().exit(true, true, false)

  @Test
  fun `a remote client's chooser is built for that client and its popup stops at the hidden table`() {
    // Outside any client id scope the factory returns an ordinary builder; only inside the guest's
    // scope does it return the backend one.
    assertTrue(JBPopupFactory.getInstance().createPopupChooserBuilder(listOf("a")) !is BackendBePopupChooserBuilder<*>)
    val builder = ClientId.withClientId(guest.clientId) { JBPopupFactory.getInstance().createPopupChooserBuilder(listOf("a", "b")) }
    builder as BackendBePopupChooserBuilder<String>
    builder.setTitle("Pick").setItemChosenCallback(Consumer<String?> { })
    // Configuring the builder succeeds, but building the popup is expected to fail with a
    // LinkageError.
    assertThrows<LinkageError> { builder.createPopup() }
  }

  @Test
  fun `the client chooses one of several items`() {
    val provider = BeListPopupContentProvider(JList(arrayOf("alpha", "beta", "gamma")))
    val chosen = ArrayList<String>()
    provider.setItemChosenCallBack(Consumer { chosen.add(it) })
    // The namer supplies the labels the client sees. The items therefore show in upper case, while
    // the callback still receives the original strings.
    provider.setNamerForFiltering(Function { it.uppercase() })
    val settings = BePopupSettings(guest)
    val popup = AbstractPopup(JLabel())
    popup.show(JLabel())
    val list = provider.getBeContent(LifetimeDefinition(), settings, popup) as BeList
    assertEquals(listOf("ALPHA", "BETA", "GAMMA"), list.items.map { (it as BeLabel).text.value })
    // Index 7 is out of range for three items, so nothing is chosen and ok stays false.
    list.chosen.fire(listOf(7))
    assertFalse(settings.ok)
    // Index 1 picks beta: the callback receives it, the settings are marked ok, and the popup
    // shown above is hidden.
    list.chosen.fire(listOf(1))
    assertEquals(listOf("beta"), chosen)
    assertTrue(settings.ok)
    assertFalse(popup.isVisible())
  }

  @Test
  fun `a popup removed by the client is reported once while its lifetime lives`() {
    val popups = BackendPopupModelHost.getInstance(guest).uiModel.activePopups
    val lifetime = LifetimeDefinition()
    var removed = 0
    popups[1] = com.jetbrains.rd.ide.model.BeAbstractPopup(BeLabel("x"), null, null, false, false)
    // The handler is tied to key 1 and to the lifetime, so a single removal counts exactly once.
    popups.adviseRemoveItem(lifetime, 1, com.intellij.openapi.application.ModalityState.current()) { removed++ }
    popups.remove(1)
    assertEquals(1, removed)
  }

  @Test
  fun `a remote client's balloon is built for that client and stops at the balloon's hidden table`() {
    val builder = ClientId.withClientId(guest.clientId) { JBPopupFactory.getInstance().createBalloonBuilder(JLabel("hint")) }
    assertThrows<LinkageError> { builder.setTitle("Hint").createBalloon() }
  }

  @Test
  fun `a point at a known component's bottom left anchors the popup there`() {
    val owner = JLabel().apply { setSize(40, 20) }
    val control = BeLabel("owner")
    ConverterStorage.getInstance(guest).storeComponent(owner, control, LifetimeDefinition())
    // Point (0, 20) is the bottom left corner of the 40 by 20 label. The context therefore anchors
    // there, to the control stored for that label, identified by its data id.
    val context = BeBackendContextProvider.getPointContext(guest, RelativePoint(owner, Point(0, 20)), null) as BePopupPositionComponentContext
    assertEquals(control.dataId.valueOrNull.toString(), context.point.component.id)
    assertEquals(BeComponentAnchor.BOTTOM_LEFT, context.point.componentAnchor)
    // A point inside the label, such as (5, 5), matches no anchor and gives null.
    assertNull(BeBackendContextProvider.getPointContext(guest, RelativePoint(owner, Point(5, 5)), null))
  }
}
