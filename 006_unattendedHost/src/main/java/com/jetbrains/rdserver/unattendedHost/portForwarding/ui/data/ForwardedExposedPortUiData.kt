/*
 * Describes a host port exposed at a URL: the target is the remote port, and the counterpart field
 * holds the exposed URL under the prefix URL. That URL is not a port, so
 * preferedServerSocketPortNumberOrNull is always null. Only the target text is parsed into a port
 * number.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/** A backend port (target, remote) exposed at a URL (counterpart); the URL is given, not chosen. */
class ForwardedExposedPortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) :
  ForwardedPortUiData(lifetime, forwardedPort) {
  override val targetPortValueProperty: IProperty<String> get() = remotePortValueProperty
  override val counterpartPortValueProperty: IProperty<String> get() = localPortValueProperty
  override val targetPortPrefix: String get() = "HOST"
  override val counterpartPortPrefix: String get() = "URL"
  override val isReadOnly: Boolean get() = isReadOnlyProperty.value
  override val name: String get() = nameProperty.value
  override val portToForwardOrNull: Int? get() = getValidPortNumberOrNull(targetPortValueProperty.value)
  override val preferedServerSocketPortNumberOrNull: Int? get() = null

  override fun onReset(forwardedPort: ForwardedPort) {
    // The URL is taken from the configuration only when it is a UrlExposure; any other
    // configuration leaves the field empty.
    counterpartPortValueProperty.set((forwardedPort.configuration as? PortConfiguration.UrlExposure)?.exposedUrl ?: "")
  }

  /**
   * As in the direct row, the host port goes in the text box and the URL in the grid.
   */
  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox
  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl
}
