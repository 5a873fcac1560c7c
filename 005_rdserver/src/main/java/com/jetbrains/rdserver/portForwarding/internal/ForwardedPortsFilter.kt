package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

/**
 * Picks forwarded ports by number. A direct port forwards its target port of the backend to its counterpart port
 * of the frontend; a reversed port forwards its target port of the frontend to its counterpart port of the backend.
 */
object ForwardedPortsFilter {
  /** Ports that use [portNumber] on the backend. */
  fun filterBackendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.DIRECT, portNumber) +
    filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.REVERSED, portNumber)

  /** Ports that use [portNumber] on the frontend. */
  fun filterFrontendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.REVERSED, portNumber) +
    filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.DIRECT, portNumber)

  fun filterForwardedPortsByTargetPortNumber(ports: List<ForwardedPort>, direction: PortDirectionType,
                                             portNumber: Int): List<ForwardedPort> =
    ports.filter { directionOf(it) == direction && it.targetPortNumber == portNumber }

  fun filterForwardedPortsByCounterpartPortNumber(ports: List<ForwardedPort>, direction: PortDirectionType,
                                                  portNumber: Int): List<ForwardedPort> =
    ports.filter { directionOf(it) == direction && it.counterpartPortNumber == portNumber }

  private fun directionOf(port: ForwardedPort): PortDirectionType? {
    val configuration = port.configuration
    return when {
      configuration.isGlobalForwardedPort() || configuration.isPerClientDirectForwardedPort() -> PortDirectionType.DIRECT
      configuration.isPerClientReversedForwardedPort() -> PortDirectionType.REVERSED
      else -> null
    }
  }
}
