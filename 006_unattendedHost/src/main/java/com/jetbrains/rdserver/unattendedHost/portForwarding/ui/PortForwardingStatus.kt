package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.icons.AllIcons
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

/** The forwarding state of a row: its server socket is assigned, awaited or failed. */
sealed class PortForwardingStatus {
  object Success : PortForwardingStatus()

  object Pending : PortForwardingStatus() {
    val defaultIcon: Icon get() = AllIcons.General.Warning

    fun getMessage(port: ForwardedPort?): String =
      if (port == null) "The port is not forwarded yet" else "Port ${port.targetPortNumber} is waiting to be forwarded"
  }

  class Error(val reason: String) : PortForwardingStatus()
}

/** The status of a row and the icon that shows it. */
class PortForwardingStatusProperty {
  val status: IProperty<PortForwardingStatus> = Property(PortForwardingStatus.Pending)
  val icon: IProperty<Icon> = Property(PortForwardingStatus.Pending.defaultIcon)
}
