/*
 * Decides whether a forwarded port may be added next to the already forwarded ports, returning a
 * PortForwardingResult for the first problem found or null when the port passes. validatePort
 * picks one of three private checks by the port's configuration kind, and each check starts with
 * the shared range test. Direct ports are then checked for an existing backend forward and a
 * backend loop, reversed ports get the mirror checks on the frontend side, and exposed ports get
 * only the range test.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

object ForwardedPortValidator {
  private val logger = Logger.getInstance(ForwardedPortValidator::class.java)

  fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    val configuration = port.configuration
    val result = when {
      // Global and per-client direct ports share one check; the first matching branch wins, and a
      // configuration matching no branch throws IllegalStateException through error.
      configuration.isGlobalForwardedPort() || configuration.isPerClientDirectForwardedPort() -> validateDirectPort(ports, port)
      configuration.isPerClientReversedForwardedPort() -> validateReversePort(ports, port)
      configuration.isExposedPort() -> validateExposedPort(port)
      else -> error("Unknown forwarded port configuration: ${configuration::class.simpleName}")
    }

    logger.debug { "Port validation result: $result" }

    return result
  }

  fun validatePortInRange(portNumber: Int): PortForwardingResult? {
    // Returns null for an in-range number so callers can chain it as ?.let { return it } and stop
    // at the first failure.
    if (portNumber !in PortForwardingConfiguration.validPortsRange) return PortForwardingResult.PortOutOfValidRange(portNumber, PortForwardingConfiguration.validPortsRange)
    return null
  }

  private fun validateDirectPort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    // Throws IllegalArgumentException if called with another kind; validatePort's dispatch keeps
    // this from happening on its path.
    require(forwardedPort.configuration.isGlobalForwardedPort() || forwardedPort.configuration.isPerClientDirectForwardedPort()) {
      "Validating direct forwarded port, but got ${forwardedPort.configuration.javaClass.simpleName}"
    }
    val portNumber = forwardedPort.targetPortNumber

    // Checks run in order range, duplicate, loop, and the first failure is returned.
    validatePortInRange(portNumber)?.let { return it }

    val existingBackendForwardedPorts = ForwardedPortsFilter.filterBackendForwardedPorts(ports, portNumber)
    if (existingBackendForwardedPorts.isNotEmpty()) return PortForwardingResult.PortAlreadyForwarded(portNumber)

    // A direct port is only tested for a backend-side loop; the frontend-side test belongs to
    // reversed ports.
    if (isBackendCyclicForwarding(ports, portNumber)) return PortForwardingResult.CyclicForwardingError(portNumber)

    return null
  }

  private fun validateReversePort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    require(forwardedPort.configuration.isPerClientReversedForwardedPort()) {
      "Validating reverse forwarded port, but got ${forwardedPort.configuration.javaClass.simpleName}"
    }
    val portNumber = forwardedPort.targetPortNumber

    validatePortInRange(portNumber)?.let { return it }

    // Mirror of the direct case: any frontend forward already on this number rejects the reversed
    // port.
    if (ForwardedPortsFilter.filterFrontendForwardedPorts(ports, portNumber).isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(portNumber)
    }

    if (isFrontendCyclicForwarding(ports, portNumber)) return PortForwardingResult.CyclicForwardingError(portNumber)

    return null
  }

  private fun validateExposedPort(forwardedPort: ForwardedPort): PortForwardingResult? {
    require(forwardedPort.configuration.isExposedPort()) {
      "Validating exposed port, but got ${forwardedPort.configuration::class.simpleName}"
    }
    val portNumber = forwardedPort.targetPortNumber

    validatePortInRange(portNumber)?.let { return it }

    return null
  }

  private fun isCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    return isBackendCyclicForwarding(ports, portNumber) || isFrontendCyclicForwarding(ports, portNumber)
  }

  private fun isBackendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    // Both lists must be non-empty for a loop to exist, so an empty one returns false at once.
    val directCounterPortsFromBackend = ForwardedPortsFilter
      .filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.DIRECT, portNumber)
      .takeIf { it.isNotEmpty() } ?: return false

    val reversedCounterPortsFromBackend = ForwardedPortsFilter
      .filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.REVERSED, portNumber)
      .takeIf { it.isNotEmpty() } ?: return false

    // forEach is inline, so return true leaves the whole method on the first looping pair of the
    // nested loops.
    directCounterPortsFromBackend.forEach { directForwardedPort ->
      reversedCounterPortsFromBackend.forEach { forwardedPort ->
        if (isPortsCauseCyclicForwarding(directForwardedPort, forwardedPort)) return true
      }
    }
    return false
  }

  private fun isFrontendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    // Frontend side swaps the filters against the backend check: direct ports are matched by
    // counterpart number, reversed ports by target number.
    val directCounterPortsFromFrontend = ForwardedPortsFilter
      .filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.DIRECT, portNumber)
      .takeIf { it.isNotEmpty() } ?: return false

    val reversedCounterPortsFromFrontend = ForwardedPortsFilter
      .filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.REVERSED, portNumber)
      .takeIf { it.isNotEmpty() } ?: return false

    directCounterPortsFromFrontend.forEach { directForwardedPort ->
      reversedCounterPortsFromFrontend.forEach { forwardedPort ->
        if (isPortsCauseCyclicForwarding(directForwardedPort, forwardedPort)) return true
      }
    }
    return false
  }

  private fun isPortsCauseCyclicForwarding(directPort: ForwardedPort, reversePort: ForwardedPort): Boolean {
    // A loop needs both ends to swap, e.g. direct target 8080 with counterpart 9090 and reversed
    // target 9090 with counterpart 8080: 8080 matches 8080, then 9090 matches 9090, giving true.
    if (directPort.targetPortNumber != reversePort.counterpartPortNumber) return false
    return directPort.counterpartPortNumber == reversePort.targetPortNumber
  }
}
