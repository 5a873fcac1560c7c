/*
 * Maps the row for a client port forwarded to the host, the reverse of the direct row. The target
 * is the local port labelled CLIENT, and the counterpart is the remote port labelled HOST. The
 * port to forward comes from the local value and the preferred server socket port from the remote
 * one. Each is null when its text is not a valid number.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/** A port of the client (target, local) forwarded to a backend port (counterpart, remote). */
class ForwardedReversePortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) :
  ForwardedPortUiData(lifetime, forwardedPort) {
  override val targetPortValueProperty: IProperty<String> get() = localPortValueProperty
  override val counterpartPortValueProperty: IProperty<String> get() = remotePortValueProperty
  override val targetPortPrefix: String get() = "CLIENT"
  override val counterpartPortPrefix: String get() = "HOST"
  override val isReadOnly: Boolean get() = isReadOnlyProperty.value
  override val name: String get() = nameProperty.value
  override val portToForwardOrNull: Int? get() = getValidPortNumberOrNull(targetPortValueProperty.value)
  override val preferedServerSocketPortNumberOrNull: Int? get() = getValidPortNumberOrNull(counterpartPortValueProperty.value)

  /**
   * Reset sets the host side from the port's counterpart number, leaving it empty when no number
   * is assigned.
   */
  override fun onReset(forwardedPort: ForwardedPort) {
    counterpartPortValueProperty.set(forwardedPort.counterpartPortNumber?.toString() ?: "")
  }

  /**
   * The controls are swapped compared with the direct row: the client port sits in the grid and
   * the host port in the text box.
   */
  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl
  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox
}
