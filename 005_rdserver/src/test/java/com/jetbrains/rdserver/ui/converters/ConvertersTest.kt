/*
 * Tests how Swing components become client-side controls for a controller session. Converting a
 * combo box or a plain button is expected to fail. A label's default properties are mirrored onto
 * a BeLabel while a lifetime lives. A named client property is either reported once or followed,
 * depending on the tracking flag. Each test builds its own TrackOptions and lifetime, so no state
 * passes from one test to the next.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientType
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ConvertersTest {
  private val session = ClientAppSession(ClientType.CONTROLLER)

  @Test
  fun `converting a combo box stops at the converter's hidden table`() {
    // The two component types fail in different ways: the combo box with a LinkageError and the
    // button with IllegalArgumentException.
    assertThrows<LinkageError> { JComboBox(arrayOf("a", "b")).toBeModel(TrackOptions(session), LifetimeDefinition()) }
    assertThrows<IllegalArgumentException> { JButton().toBeModel(TrackOptions(session), LifetimeDefinition()) }
  }

  @Test
  fun `default properties follow the component until the lifetime ends`() {
    val lifetime = LifetimeDefinition()
    val label = JLabel("x").apply { toolTipText = "tip"; isEnabled = false }
    val control = BeLabel(false)
    // Tracking copies the tooltip, enabled state and visibility at once, before any change is
    // made, and the next three assertions check that.
    ComponentPropertiesTrackerUtil.trackComponentDefaultProperties(label, TrackOptions(session), control, lifetime)
    assertEquals("tip", control.tooltip.value)
    assertEquals(false, control.enabled.value)
    assertEquals(ControlVisibility.Visible, control.visible.value)
    label.isEnabled = true
    assertEquals(true, control.enabled.value)
    // Once the lifetime ends the binding stops, so disabling the label again leaves the control at
    // true.
    lifetime.terminate()
    label.isEnabled = false
    assertEquals(true, control.enabled.value)
  }

  @Test
  fun `a named client property is read now and followed only when tracking`() {
    val label = JLabel().apply { putClientProperty("state", "error") }
    val seen = ArrayList<Any?>()
    ComponentPropertiesTrackerUtil.trackComponentNamedProperty(label, "state", TrackOptions(session), LifetimeDefinition()) { seen.add(it) }
    val untracked = ArrayList<Any?>()
    // The second call passes false as the tracking flag, so its callback gets only the value read
    // now.
    ComponentPropertiesTrackerUtil.trackComponentNamedProperty(label, "state", TrackOptions(session, false), LifetimeDefinition()) { untracked.add(it) }
    // Setting the property to null reaches only the tracking callback, so seen ends with two
    // entries and untracked with one; the label itself keeps no value afterwards.
    label.putClientProperty("state", null)
    assertEquals(listOf("error", null), seen)
    assertEquals(listOf<Any?>("error"), untracked)
    assertNull(label.getClientProperty("state"))
  }
}
