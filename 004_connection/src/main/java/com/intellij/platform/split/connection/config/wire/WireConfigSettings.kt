/*
 * Holds the application's wire timings: the connection idle timeout, the ping interval and the
 * delay before a transport's lifetime is terminated. Each value starts at its default and is read
 * and written through plain getters and setters; the fields are volatile, so a change made on one
 * thread is seen by readers on others.
 */
package com.intellij.platform.split.connection.config.wire

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** The wire's timing settings, held for the application. */
@Service(Service.Level.APP)
class WireConfigSettings {
  @Volatile
  private var idleTimeout: Duration = DEFAULT_CONNECTION_IDLE_TIMEOUT
  @Volatile
  private var pingsEvery: Duration = DEFAULT_PINGS_INTERVAL
  @Volatile
  private var terminationDelay: Duration = DEFAULT_TRANSPORT_LIFETIME_TERMINATION_DELAY

  fun connectionIdleTimeout(): Duration = idleTimeout
  fun setConnectionIdleTimeout(value: Duration) { idleTimeout = value }

  fun pingsInterval(): Duration = pingsEvery
  fun setPingsInterval(value: Duration) { pingsEvery = value }

  fun transportLifetimeTerminationDelay(): Duration = terminationDelay
  fun setTransportLifetimeTerminationDelay(value: Duration) { terminationDelay = value }

  companion object {
    val DEFAULT_CONNECTION_IDLE_TIMEOUT: Duration = 60.seconds
    val DEFAULT_PINGS_INTERVAL: Duration = 1.seconds
    val DEFAULT_TRANSPORT_LIFETIME_TERMINATION_DELAY: Duration = 30.seconds

    /**
     * Looked up from the application's services on each access.
     */
    val instance: WireConfigSettings get() = service()
  }
}
