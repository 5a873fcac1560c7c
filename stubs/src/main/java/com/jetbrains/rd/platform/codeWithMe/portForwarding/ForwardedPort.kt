// Stand-in for the IDE host: a forwarded port, its configuration and presentation.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import javax.swing.Icon

enum class PortDirectionType { DIRECT, REVERSED }

sealed class PortConfiguration {
  object GlobalPortForwarding : PortConfiguration()
  object PerClientDirectPortForwarding : PortConfiguration()
  object PerClientReversedPortForwarding : PortConfiguration()
  class UrlExposure(val exposedUrl: String) : PortConfiguration()
}

fun PortConfiguration.isGlobalForwardedPort(): Boolean = this is PortConfiguration.GlobalPortForwarding
fun PortConfiguration.isPerClientDirectForwardedPort(): Boolean = this is PortConfiguration.PerClientDirectPortForwarding
fun PortConfiguration.isPerClientReversedForwardedPort(): Boolean = this is PortConfiguration.PerClientReversedPortForwarding
fun PortConfiguration.isExposedPort(): Boolean = this is PortConfiguration.UrlExposure

class PortPresentation(var name: String? = null, var description: String? = null, var icon: Icon? = null,
                       var tooltip: String? = null)

class ForwardedPort(val configuration: PortConfiguration, val targetPortNumber: Int, var counterpartPortNumber: Int? = null,
                    val presentation: PortPresentation = PortPresentation(), val isUserPort: Boolean = true)

sealed class PortForwardingResult {
  data class PortOutOfValidRange(val portNumber: Int, val validRange: IntRange) : PortForwardingResult()
  data class PortAlreadyForwarded(val portNumber: Int) : PortForwardingResult()
  data class CyclicForwardingError(val portNumber: Int) : PortForwardingResult()
}
