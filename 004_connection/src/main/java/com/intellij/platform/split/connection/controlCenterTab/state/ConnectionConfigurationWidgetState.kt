/*
 * Holds the widget's saved durations as value and unit pairs. The two ping delays start at zero
 * milliseconds; the wire settings start at the WireConfigSettings defaults counted in whole
 * seconds, so the 60 second idle timeout is kept as 60 with SECONDS and the 1 second ping interval
 * as 1 with SECONDS.
 */
package com.intellij.platform.split.connection.controlCenterTab.state

import com.intellij.platform.split.connection.config.wire.WireConfigSettings
import kotlin.time.DurationUnit

/** The connection widget's settings: the test delays of both pings and the wire settings. */
class ConnectionConfigurationWidgetState {
  var delayPingDirect: ConnectionConfigDurationStateProperty = ConnectionConfigDurationStateProperty()
  var delayPingUi: ConnectionConfigDurationStateProperty = ConnectionConfigDurationStateProperty()
  var connectionIdleTimeout: ConnectionConfigDurationStateProperty =
    ConnectionConfigDurationStateProperty(WireConfigSettings.DEFAULT_CONNECTION_IDLE_TIMEOUT.inWholeSeconds, DurationUnit.SECONDS)
  var pingsInterval: ConnectionConfigDurationStateProperty =
    ConnectionConfigDurationStateProperty(WireConfigSettings.DEFAULT_PINGS_INTERVAL.inWholeSeconds, DurationUnit.SECONDS)
  var transportLifetimeTerminationDelay: ConnectionConfigDurationStateProperty =
    ConnectionConfigDurationStateProperty(WireConfigSettings.DEFAULT_TRANSPORT_LIFETIME_TERMINATION_DELAY.inWholeSeconds, DurationUnit.SECONDS)
}
