/*
 * Covers the client-side remote settings. Building pages from a backend settings session fails
 * while a class initializes. The per-session components cache keeps the most recently put
 * components and calls the drop callback of the one it evicts. Lifetimes nested under the settings
 * manager end when the client session is disposed.
 */
package com.jetbrains.thinclient.options

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.rd.util.lifetime.isAlive
import javax.swing.JLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ThinClientRemoteSettingsTest {
  /**
   * JUnit creates a new instance for each test, so each test gets its own controller session.
   */
  private val session = ClientAppSession(ClientType.CONTROLLER)

  @Test
  fun `a page made from the backend's settings session stops at its hidden string table`() {
    val info = ConfigurableInfo("editor", "Editor", null, null, null, false, 0, null, "EditorConfigurable")
    val helper = ThinClientRemoteSettingsConfigurationGroupsHelper.getInstance(session)
    // createConfigurables must fail while a class it needs initializes, with a
    // StringIndexOutOfBoundsException as the cause.
    val error = assertThrows(ExceptionInInitializerError::class.java) {
      helper.createConfigurables(RemoteSettingsSession(listOf(info)), null)
    }
    assertInstanceOf(StringIndexOutOfBoundsException::class.java, error.cause)
  }

  @Test
  fun `the component cache keeps the last shown and tells the page whose component it drops`() {
    val manager = ThinClientRemoteSettingsManager.getInstance(session)
    val cache = manager.getDirectTransferComponentsCache(null)
    // The cache for a null key is created once per manager and returned again on the next call.
    assertSame(cache, manager.getDirectTransferComponentsCache(null))
    val dropped = ArrayList<String>()
    val components = (1..6).map { JLabel("page $it") }
    // Pages 1 to 5 go in newest first, giving the order 5,4,3,2,1; each callback records the text
    // of its own page.
    components.take(5).forEach { c -> cache.putAsFirst(c) { dropped.add(c.text) } }
    // Putting page 1 again moves it to the front (1,5,4,3,2) and drops nothing.
    cache.putAsFirst(components[0]) { dropped.add("page 1 again") }
    // Removing page 3 leaves 1,5,4,2, so page 6 still fits as a fifth entry without a drop.
    cache.remove(components[2])
    cache.putAsFirst(components[5]) { dropped.add("page 6") }
    assertEquals(emptyList<String>(), dropped)
    // Page 7 would make six, so page 2, the least recently put, falls out and only its callback
    // runs; the checks imply room for five.
    cache.putAsFirst(JLabel("page 7")) {}
    assertEquals(listOf("page 2"), dropped)
    assertFalse(components[1] in cache)
    assertTrue(components[0] in cache)
  }

  @Test
  fun `the pages' lifetimes end with the client's settings manager`() {
    val manager = ThinClientRemoteSettingsManager.getInstance(session)
    val pageLifetime = manager.defineNestedLifetime()
    // Only the session is disposed, yet the lifetime defined under its settings manager must end
    // with it.
    Disposer.dispose(session)
    assertFalse(pageLifetime.isAlive)
  }
}
