package com.jetbrains.rdserver.portForwarding.utils

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort

object ForwardedPortUtil {
  /** A TCP port that the IDE forwards for itself, not one that the user forwarded. */
  fun isNonUserTcpPort(port: ForwardedPort): Boolean = !port.isUserPort
}
