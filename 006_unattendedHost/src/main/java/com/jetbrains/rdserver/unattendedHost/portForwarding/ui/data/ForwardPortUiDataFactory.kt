/*
 * Builds the UI row data for a forwarded port, choosing the subclass from the port's configuration
 * and filling it from the port.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime

object ForwardPortUiDataFactory {
  /** A row of the kind of [port]'s configuration, filled from the port. */
  fun createUiDataFromForwardedPort(lifetime: Lifetime, port: ForwardedPort): ForwardedPortUiData {
    val configuration = port.configuration
    val data = when {
      // The per-client reversed check runs before the exposed one, so a configuration matching
      // both yields a reverse row; anything else becomes a direct row.
      configuration.isPerClientReversedForwardedPort() -> ForwardedReversePortUiData(lifetime, port)
      configuration.isExposedPort() -> ForwardedExposedPortUiData(lifetime, port)
      else -> ForwardedDirectPortUiData(lifetime, port)
    }
    // reset fills the row's fields from the port before the row is returned.
    data.reset()
    return data
  }
}
