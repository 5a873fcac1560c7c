package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

/** The columns of a row of the port forwarding tab, in the order they are shown. */
enum class PortForwardingBackendControlCenterColumns {
  STATUS, TARGET_PORT_PREFIX_TEXT, TARGET_PORT_VALUE, ARROW_TEXT, COUNTERPART_PORT_PREFIX_TEXT, COUNTERPART_PORT_VALUE, NAME
}
