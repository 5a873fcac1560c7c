/*
 * Mirrors a Swing component's state into a control of the remote model. The current values are
 * always pushed once. Listeners are added only when the track options ask to follow component
 * changes, and they stay only for the given lifetime. bracketIfAlive attaches them only while the
 * lifetime is alive and detaches them when it ends.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.beans.PropertyChangeListener
import javax.swing.JComponent

internal object ComponentPropertiesTrackerUtil {
  /** Copies visibility, enabled state, focusability and tooltip into [control]; follows their changes while tracking. */
  fun trackComponentDefaultProperties(component: JComponent, trackOptions: TrackOptions, control: BeControl, lifetime: Lifetime) {
    fun update() {
      // Uses the component's own visible flag, not whether it is actually showing on screen.
      control.visible.set(if (component.isVisible) ControlVisibility.Visible else ControlVisibility.Hidden)
      control.enabled.set(component.isEnabled)
      control.focusable.set(component.isFocusable)
      control.tooltip.set(component.toolTipText)
    }
    update()
    // Without component tracking, the control keeps the values copied above.
    if (!trackOptions.componentChangeTrack) return

    // Any bound property change refreshes all four values, not just the one that changed.
    val propertyListener = PropertyChangeListener { update() }
    // Shown and hidden come as component events, so they refresh the values too.
    val visibilityListener = object : ComponentAdapter() {
      override fun componentShown(e: ComponentEvent) = update()
      override fun componentHidden(e: ComponentEvent) = update()
    }
    lifetime.bracketIfAlive(
      {
        component.addPropertyChangeListener(propertyListener)
        component.addComponentListener(visibilityListener)
      },
      {
        component.removePropertyChangeListener(propertyListener)
        component.removeComponentListener(visibilityListener)
      }
    )
  }

  /** Gives [handler] the client property [name] now and, while tracking, on each change. */
  fun trackComponentNamedProperty(component: JComponent, name: String, trackOptions: TrackOptions, lifetime: Lifetime, handler: (Any?) -> Unit) {
    handler(component.getClientProperty(name))
    if (!trackOptions.componentChangeTrack) return

    // Fires only for the named property; the handler gets the event's new value rather than
    // rereading the client property.
    val listener = PropertyChangeListener { handler(it.newValue) }
    lifetime.bracketIfAlive(
      { component.addPropertyChangeListener(name, listener) },
      { component.removePropertyChangeListener(name, listener) }
    )
  }
}
