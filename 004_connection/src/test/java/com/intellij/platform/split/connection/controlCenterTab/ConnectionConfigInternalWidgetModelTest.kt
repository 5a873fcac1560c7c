/*
 * Covers the connection widget's pieces: loading its model class, a duration property that writes
 * into WireConfigSettings, the widget switch's published events, the storage of client endpoints
 * and the one-second byte rate. Tests that use application services install a fresh
 * ApplicationImpl first; the rest build their objects directly.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.platform.split.connection.config.wire.WireConfigSettings
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationProperty.Entry
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionPropertyFactory
import com.intellij.platform.split.connection.wire.storage.model.WireConnection
import com.intellij.platform.split.connection.wire.storage.model.WireConnectionStats
import com.intellij.platform.split.connection.wire.storage.model.WireEndpoint
import com.intellij.platform.split.connection.wire.storage.model.WireStorage
import com.intellij.util.application
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ConnectionConfigInternalWidgetModelTest {
  @Test
  fun `the widget model stops at its hidden string table when it loads`() {
    // Passing true to forName initializes the class; that initialization fails, and its cause is a
    // string index out of range.
    val error = assertThrows<ExceptionInInitializerError> {
      Class.forName(ConnectionConfigInternalWidgetModel::class.java.name, true, javaClass.classLoader)
    }
    assertInstanceOf(StringIndexOutOfBoundsException::class.java, error.cause)
  }

  @Test
  fun `a wire setting property writes changes to the settings, knows its default and resets to it`() {
    ApplicationManager.setApplication(ApplicationImpl())
    val lifetime = LifetimeDefinition()
    // The property starts from the current ping interval, 1 second, and its handler writes each
    // entry that parses back into the settings.
    val property = ConnectionPropertyFactory.createDurationProperty(lifetime, WireConfigSettings.instance.pingsInterval()) { entry ->
      entry.toKotlinDurationOrNull()?.let { WireConfigSettings.instance.setPingsInterval(it) }
    }
    // One second is no whole count of days, hours or minutes but is 1 whole second, so it is
    // written as 1 with SECONDS.
    assertEquals(Entry("1", DurationUnit.SECONDS), property.entry)
    assertTrue(property.isDefault)

    // Setting the text first fires the handler with 250 seconds; setting the unit then fires it
    // with 250 milliseconds, which is what remains.
    property.value.set("250")
    property.unit.set(DurationUnit.MILLISECONDS)
    assertEquals(250.milliseconds, WireConfigSettings.instance.pingsInterval())
    assertFalse(property.isDefault)
    // Text that is not a whole number yields null, so the handler leaves the setting as it was.
    property.value.set("soon")
    assertEquals(250.milliseconds, WireConfigSettings.instance.pingsInterval())

    // reset sets the text, giving 1 millisecond, then the unit, giving 1 second; the last call
    // restores the default interval.
    property.reset()
    assertTrue(property.isDefault)
    assertEquals(1.seconds, WireConfigSettings.instance.pingsInterval())
    // Once the lifetime ends the handler is no longer advised, so the setting stays at one second.
    lifetime.terminate()
    property.value.set("7")
    assertEquals(1.seconds, WireConfigSettings.instance.pingsInterval())
  }

  @Test
  fun `a default is written in the largest whole unit, and a ping delay is halved for one side`() {
    val lifetime = LifetimeDefinition()
    // 2 minutes is not whole days or hours but is 2 whole minutes; 90 seconds is 1.5 minutes, so
    // seconds; 1500 milliseconds is not whole seconds, so the milliseconds fallback applies.
    assertEquals(Entry("2", DurationUnit.MINUTES), ConnectionPropertyFactory.createDurationProperty(lifetime, 2.minutes) {}.entry)
    assertEquals(Entry("90", DurationUnit.SECONDS), ConnectionPropertyFactory.createDurationProperty(lifetime, 90.seconds) {}.entry)
    assertEquals(Entry("1500", DurationUnit.MILLISECONDS), ConnectionPropertyFactory.createDurationProperty(lifetime, 1500.milliseconds) {}.entry)
    // A negative number gives no duration.
    assertNull(Entry("-3", DurationUnit.SECONDS).toKotlinDurationOrNull())
    assertEquals(50.milliseconds, 100.milliseconds.toTransportDelay())
  }

  @Test
  fun `switching the widget publishes each change once`() {
    ApplicationManager.setApplication(ApplicationImpl())
    val lifetime = LifetimeDefinition()
    val states = mutableListOf<Boolean>()
    application.messageBus.subscribe(lifetime, ConnectionConfigurationWidgetInternalListener.TOPIC,
                                     object : ConnectionConfigurationWidgetInternalListener {
                                       override fun onStateChanged(state: Boolean) { states.add(state) }
                                     })
    val service = application.getService(ConnectionConfigurationWidgetService::class.java)
    // The second true equals the current value, so the setter returns before publishing and only
    // true and false arrive.
    service.isEnabled = true
    service.isEnabled = true
    service.isEnabled = false
    assertEquals(listOf(true, false), states)
  }

  @Test
  fun `the storage keeps a client's connection while it is connected and registered`() {
    val storage = WireStorage()
    val lifetime = LifetimeDefinition()
    val endpoint = WireEndpoint()
    val client = ClientId("guest")
    storage.registerServerToClient(lifetime, client, endpoint)
    // A registered endpoint with no active connection yields null.
    assertNull(storage.getClientConnection(client))
    val connection = WireConnection()
    endpoint.channel().connectionInfo().connect(connection)
    assertSame(connection, storage.getClientConnection(client))
    endpoint.channel().connectionInfo().disconnect()
    assertNull(storage.getClientConnection(client))
    // Terminating the lifetime removes the endpoint only while it is still the one mapped to that
    // client.
    lifetime.terminate()
    assertNull(storage.getServerToClients(client))
  }

  @Test
  fun `bytes per second count the last second only`() {
    val stats = WireConnectionStats()
    // At 0.9 s both samples are under a second old; at 1.2 s the first is 1.2 s old and is
    // dropped.
    stats.recordBytes(100, nanoTime = 0)
    stats.recordBytes(50, nanoTime = 600_000_000)
    assertEquals(150, stats.currentBytesPerSecond(nanoTime = 900_000_000))
    assertEquals(50, stats.currentBytesPerSecond(nanoTime = 1_200_000_000))
  }
}
