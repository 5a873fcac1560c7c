/*
 * Model behind a connection configuration widget. It exposes reactive properties for ping text,
 * artificial ping delays, transport speed, wire connection status and editable wire timeouts.
 * During construction the duration properties are loaded from componentState, and from then on
 * their changes are written back to it. Direct-ping delay edits flow through a private one-sided
 * delay property into the client connection's stats, while UI-ping delays go to a
 * ConnectionWidgetDelayableUiProcessor. Subclasses supply componentState, wireStorage and the ping
 * sources, and the base-class construction reads all of them, so these overrides must answer
 * before the subclass's own fields are initialized.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.adviseSuspend
import com.intellij.openapi.rd.util.launchChildOnUi
import com.intellij.openapi.rd.util.launchNonUrgentBackground
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.split.connection.config.wire.WireConfigSettings
import com.intellij.platform.split.connection.wire.WireConnectionStatus
import com.intellij.platform.split.connection.wire.storage.model.WireStorage
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionPropertyFactory
import com.intellij.platform.split.connection.controlCenterTab.state.ConnectionConfigDurationStateProperty
import com.intellij.platform.split.connection.controlCenterTab.state.ConnectionConfigurationWidgetState
import com.intellij.util.application
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.reactive.flowInto
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class ConnectionConfigInternalWidgetModel(protected val lifetime: Lifetime, private val project: Project) {
  /**
   * Holds the shared string tables, the selectable duration units and the logger, shared by every
   * instance.
   */
  companion object {
    // Encoded string table and the cache of already decoded entries
    private val encodedStrings: Array<String?> = arrayOfNulls<String>(26).also { fillEncodedStrings(it) }
    /**
     * Cache with the same 26 slots as encodedStrings; a slot stays null until decodeString first
     * resolves it.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(26)

    /**
     * Every DurationUnit except nanoseconds and microseconds, in enum order, so the choices run
     * from milliseconds upward.
     */
    val durationUnitValues = DurationUnit.entries.filter { unit ->
      unit != DurationUnit.NANOSECONDS && unit != DurationUnit.MICROSECONDS
    }

    private val logger = Logger.getInstance(Companion::class.java)

    // Both data segments hold length-prefixed entries, each xor-masked with its own seed
    private fun fillEncodedStrings(table: Array<String?>) {
      // The first segment writes from slot 0 and returns the next free slot, and the second
      // segment continues there, so both together must fit in the 26 slots.
      val count = decodeSegment("", 8, 15, table, 0)
      decodeSegment("", 13, 82, table, count)
    }

    /**
     * The first entry's length is firstLength, and every later entry is preceded by one char whose
     * code is its length; each entry is unmasked and stored from slot start onward, and the slot
     * after the last one written is returned.
     */
    private fun decodeSegment(data: String, firstLength: Int, seed: Int, table: Array<String?>, start: Int): Int {
      var count = start
      var index = 0
      var length = firstLength
      while (true) {
        val chars = data.substring(index, index + length).toCharArray()
        var i = 0
        do {
          // The mask cycles with period 7 over the position inside the entry; for example,
          // position 8 gives 8 % 7 = 1, mask 123, so with seed 15 the char is xored with 15 xor
          // 123 = 116.
          val mask = when (i % 7) {
            0 -> 67; 1 -> 123; 2 -> 46; 3 -> 107; 4 -> 113; 5 -> 28; else -> 13
          }
          chars[i] = (chars[i].code xor (seed xor mask)).toChar()
          i++
        }
        while (i < chars.size)
        // Interned, so equal entries share one String instance.
        table[count++] = String(chars).intern()
        index += length
        // Stops once the index reaches the end of the data; otherwise the next char is read as the
        // following entry's length.
        if (index >= data.length) break
        length = data[index].code
        index++
      }
      return count
    }

    // Resolves an entry of the encoded table by its slot and caches the result
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      val slot = (id xor key xor 0xffffc194.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the entry's first char picks a shift from a 256-entry substitution; the
      // else branch covers the one remaining byte value, 255.
      val shift = when (chars[0].code and 0xff) {
        0 -> 177; 1 -> 123; 2 -> 206; 3 -> 185; 4 -> 145; 5 -> 208; 6 -> 158; 7 -> 247; 8 -> 10; 9 -> 230
        10 -> 78; 11 -> 33; 12 -> 182; 13 -> 21; 14 -> 72; 15 -> 159; 16 -> 215; 17 -> 85; 18 -> 13; 19 -> 45
        20 -> 3; 21 -> 161; 22 -> 217; 23 -> 54; 24 -> 125; 25 -> 210; 26 -> 105; 27 -> 165; 28 -> 1; 29 -> 131
        30 -> 11; 31 -> 183; 32 -> 184; 33 -> 80; 34 -> 38; 35 -> 153; 36 -> 228; 37 -> 249; 38 -> 238; 39 -> 221
        40 -> 196; 41 -> 242; 42 -> 207; 43 -> 163; 44 -> 213; 45 -> 201; 46 -> 170; 47 -> 19; 48 -> 4; 49 -> 234
        50 -> 243; 51 -> 35; 52 -> 14; 53 -> 55; 54 -> 108; 55 -> 200; 56 -> 109; 57 -> 71; 58 -> 188; 59 -> 75
        60 -> 102; 61 -> 143; 62 -> 9; 63 -> 5; 64 -> 150; 65 -> 23; 66 -> 62; 67 -> 26; 68 -> 100; 69 -> 171
        70 -> 56; 71 -> 229; 72 -> 167; 73 -> 232; 74 -> 17; 75 -> 79; 76 -> 148; 77 -> 147; 78 -> 241; 79 -> 155
        80 -> 122; 81 -> 115; 82 -> 118; 83 -> 139; 84 -> 93; 85 -> 28; 86 -> 144; 87 -> 176; 88 -> 84; 89 -> 178
        90 -> 179; 91 -> 97; 92 -> 194; 93 -> 129; 94 -> 187; 95 -> 68; 96 -> 48; 97 -> 70; 98 -> 168; 99 -> 76
        100 -> 127; 101 -> 142; 102 -> 96; 103 -> 214; 104 -> 174; 105 -> 83; 106 -> 140; 107 -> 223; 108 -> 16; 109 -> 157
        110 -> 91; 111 -> 32; 112 -> 64; 113 -> 198; 114 -> 189; 115 -> 222; 116 -> 154; 117 -> 8; 118 -> 15; 119 -> 181
        120 -> 199; 121 -> 7; 122 -> 59; 123 -> 175; 124 -> 135; 125 -> 77; 126 -> 117; 127 -> 51; 128 -> 162; 129 -> 128
        130 -> 235; 131 -> 218; 132 -> 244; 133 -> 22; 134 -> 233; 135 -> 236; 136 -> 193; 137 -> 116; 138 -> 136; 139 -> 60
        140 -> 209; 141 -> 226; 142 -> 12; 143 -> 94; 144 -> 212; 145 -> 46; 146 -> 211; 147 -> 250; 148 -> 89; 149 -> 52
        150 -> 37; 151 -> 29; 152 -> 121; 153 -> 205; 154 -> 202; 155 -> 43; 156 -> 41; 157 -> 190; 158 -> 152; 159 -> 47
        160 -> 95; 161 -> 186; 162 -> 180; 163 -> 240; 164 -> 225; 165 -> 166; 166 -> 191; 167 -> 24; 168 -> 164; 169 -> 146
        170 -> 101; 171 -> 103; 172 -> 34; 173 -> 65; 174 -> 82; 175 -> 81; 176 -> 18; 177 -> 149; 178 -> 252; 179 -> 134
        180 -> 106; 181 -> 20; 182 -> 195; 183 -> 67; 184 -> 137; 185 -> 114; 186 -> 204; 187 -> 74; 188 -> 110; 189 -> 169
        190 -> 126; 191 -> 245; 192 -> 90; 193 -> 98; 194 -> 53; 195 -> 92; 196 -> 111; 197 -> 42; 198 -> 50; 199 -> 239
        200 -> 192; 201 -> 88; 202 -> 49; 203 -> 124; 204 -> 73; 205 -> 254; 206 -> 133; 207 -> 251; 208 -> 224; 209 -> 40
        210 -> 27; 211 -> 69; 212 -> 119; 213 -> 99; 214 -> 130; 215 -> 2; 216 -> 25; 217 -> 246; 218 -> 203; 219 -> 44
        220 -> 104; 221 -> 253; 222 -> 156; 223 -> 39; 224 -> 160; 225 -> 151; 226 -> 219; 227 -> 216; 228 -> 57; 229 -> 58
        230 -> 120; 231 -> 172; 232 -> 173; 233 -> 112; 234 -> 36; 235 -> 30; 236 -> 237; 237 -> 141; 238 -> 227; 239 -> 87
        240 -> 6; 241 -> 31; 242 -> 231; 243 -> 197; 244 -> 0; 245 -> 107; 246 -> 255; 247 -> 220; 248 -> 248; 249 -> 66
        250 -> 63; 251 -> 86; 252 -> 61; 253 -> 113; 254 -> 132
        else -> 138
      }
      // Two running keys come from the low byte and the second byte of seed xor key, each reduced
      // by shift modulo 256; for example, a low byte of 10 with shift 30 gives 10 - 30 = -20, then
      // 236.
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate keys; after each char its key is rotated right by 3
      // within 8 bits and xored with the char just produced, so every output depends on the
      // earlier outputs of the same parity; for example, key 1 rotates to 32.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }

  /**
   * Persisted widget state: read once in init, then updated whenever a duration property changes.
   */
  abstract val componentState: ConnectionConfigurationWidgetState

  /**
   * Read during construction by wireConnectionStateProperty and later by the delay and stats
   * updates.
   */
  abstract val wireStorage: WireStorage

  /**
   * Ping sources, each called once during construction with the model's project; their values
   * reach the string ping properties through delayPresentation.
   */
  abstract fun getDirectPings(project: Project): IPropertyView<Int>
  abstract fun getUiPings(project: Project): IPropertyView<Int>

  /**
   * Starts from the service flag; init copies every later change back to the service, and
   * subscribeOnProxyState feeds it from the message bus.
   */
  val enabledProperty: IProperty<Boolean> = Property(service<ConnectionConfigurationWidgetService>().isEnabled)

  /**
   * Follows the direct ping source for the model's lifetime, turning each integer into padded
   * display text.
   */
  val pingsDirectProperty: IProperty<String> = Property("").also {
    getDirectPings(project).flowInto(lifetime, it) { intValue ->
      intValue.delayPresentation()
    }
  }

  val pingUiProperty: IProperty<String> = Property("").also {
    getUiPings(project).flowInto(lifetime, it) { intValue ->
      intValue.delayPresentation()
    }
  }

  /**
   * Holds the user's direct-ping delay after toTransportDelay; init pushes each change into the
   * current client connection's stats, and reconnecting channels read its current value.
   */
  private val delayPingDirectOneSideProperty: IProperty<Duration> = Property(Duration.ZERO)

  /**
   * Entries that do not convert to a Kotlin duration give null and are ignored, so the delay keeps
   * its last valid value.
   */
  val delayPingDirectProperty: ConnectionConfigDurationProperty = ConnectionPropertyFactory.createDurationProperty(
    lifetime = lifetime,
    name = decodeString(144405101, -144394741, 58712058541052L.toInt()),
    initUnit = DurationUnit.MILLISECONDS
  ) { entry ->
    entry.toKotlinDurationOrNull()?.let { onDirectPingDelayChanged(it) }
  }

  val delayPingUiProperty: ConnectionConfigDurationProperty = ConnectionPropertyFactory.createDurationProperty(
    lifetime = lifetime,
    name = decodeString(144405102, -144397366, 58712058541052L.toInt()),
    initUnit = DurationUnit.MILLISECONDS
  ) { entry ->
    entry.toKotlinDurationOrNull()?.let { onUiPingDelayChanged(it) }
  }

  /**
   * Ping delay properties, kept apart from the wire settings but reset together with them by
   * resetConfiguration.
   */
  private val _pingDelayProperties: Array<ConnectionConfigProperty<*>> = arrayOf(
    delayPingDirectProperty,
    delayPingUiProperty,
  )

  /**
   * Written only by startWireStatsUpdater with the formatted byte rate of the first
   * client-to-server connection.
   */
  val transportSpeedStateProperty: IProperty<String> = Property("")

  /**
   * Starts as NOT_JOINED and stays there, with an error logged, when the current client id has no
   * server-to-clients entry.
   */
  val wireConnectionStateProperty: IProperty<String> = Property(WireConnectionStatus.NOT_JOINED.toString()).also { property ->
    val storage = wireStorage
    val wireEntry = storage.getServerToClients(ClientSessionsUtil.getCurrentSession(application).clientId)
    if (wireEntry == null) {
      logger.error(decodeString(144405103, 144398149, 58712058541052L.toInt()))
    }
    else {
      // Each status change is set as its string on the EDT dispatcher, for as long as the lifetime
      // lasts.
      wireEntry.channel().connectionInfo().status().adviseSuspend(lifetime, Dispatchers.EDT) {
        property.set(it.toString())
      }

      // When a client-to-server channel becomes connected while the widget is enabled, the current
      // one-sided delay is applied to its active connection, so reconnects keep the delay; that
      // property is declared above, so it is already initialized if this callback runs during
      // construction.
      storage.getClientToServers().forEach { clientToServer ->
        clientToServer.channel().connectionInfo().connected.advise(lifetime) { connected ->
          if (connected && service<ConnectionConfigurationWidgetService>().isEnabled) {
            clientToServer.channel().connectionInfo().activeConnection()?.stats()?.applyDelay(delayPingDirectOneSideProperty.value)
          }
        }
      }
    }
  }

  /**
   * Lazy, but _connectionConfigProperties reads all three during construction, so they are created
   * there; each starts from the current WireConfigSettings value and writes valid edits back to
   * it.
   */
  private val connectionIdleTimeoutProperty: ConnectionConfigDurationProperty by lazy {
    ConnectionPropertyFactory.createDurationProperty(lifetime, WireConfigSettings.instance.connectionIdleTimeout()) { entry ->
      entry.toKotlinDurationOrNull()?.let { WireConfigSettings.instance.setConnectionIdleTimeout(it) }
    }
  }

  private val pingsIntervalProperty: ConnectionConfigDurationProperty by lazy {
    ConnectionPropertyFactory.createDurationProperty(lifetime, WireConfigSettings.instance.pingsInterval()) { entry ->
      entry.toKotlinDurationOrNull()?.let { WireConfigSettings.instance.setPingsInterval(it) }
    }
  }

  private val transportLifetimeTerminationDelayProperty: ConnectionConfigDurationProperty by lazy {
    ConnectionPropertyFactory.createDurationProperty(lifetime, WireConfigSettings.instance.transportLifetimeTerminationDelay()) { entry ->
      entry.toKotlinDurationOrNull()?.let { WireConfigSettings.instance.setTransportLifetimeTerminationDelay(it) }
    }
  }

  /**
   * The default result of getConnectionConfigProperties; subclasses can override that method to
   * expose a different set.
   */
  private val _connectionConfigProperties: Array<ConnectionConfigProperty<*>> = arrayOf(
    connectionIdleTimeoutProperty,
    pingsIntervalProperty,
    transportLifetimeTerminationDelayProperty,
  )
  /**
   * Runs on the lifetime's coroutine scope, so its processing ends with the model.
   */
  private val uiThreadDelayProcessor = ConnectionWidgetDelayableUiProcessor(lifetime.coroutineScope)

  /**
   * Stored values are applied before the change subscriptions are attached, so restoring them does
   * not write the same values back into componentState.
   */
  init {
    applyValuesFromState()
    subscribeStateOnPropertiesChange()

    uiThreadDelayProcessor.launchUiDelaysProcessor()
    // Keeps the service flag in step with enabledProperty; the connected callbacks and the delay
    // listener read that flag.
    enabledProperty.adviseNotNull(lifetime) { enabled ->
      service<ConnectionConfigurationWidgetService>().isEnabled = enabled
    }
    // Each new one-sided delay goes to the current client's connection; a missing connection is
    // only logged at info level, and a disabled widget leaves the stats unchanged.
    delayPingDirectOneSideProperty.advise(lifetime) { delay ->
      val connection = wireStorage.getClientConnection(ClientSessionsUtil.getCurrentSession(application).clientId)
      if (connection == null) {
        logger.info(decodeString(-1588813175, 1588814471, 100589722886922L.toInt()))
      }
      else if (service<ConnectionConfigurationWidgetService>().isEnabled) {
        connection.stats().applyDelay(delay)
      }
    }
  }

  /**
   * The listener stays registered on the application message bus until the given lifetime ends;
   * each state it receives goes into enabledProperty, and the advise in init then writes it to the
   * service.
   */
  fun subscribeOnProxyState(lifetime: Lifetime) {
    application.messageBus.subscribe(lifetime,
                                     ConnectionConfigurationWidgetInternalListener.TOPIC,
                                     object : ConnectionConfigurationWidgetInternalListener {
                                       // Decoded from the listener's own encoded literal
                                       private val tracePrefix: String = run {
                                         val chars = "".toCharArray()
                                         var i = 0
                                         do {
                                           val mask = when (i % 7) {
                                             0 -> 111; 1 -> 113; 2 -> 37; 3 -> 2; 4 -> 106; 5 -> 66; else -> 13
                                           }
                                           chars[i] = (chars[i].code xor (29 xor mask)).toChar()
                                           i++
                                         }
                                         while (i < chars.size)
                                         String(chars).intern()
                                       }

                                       override fun onStateChanged(state: Boolean) {
                                         // The check keeps the trace string from being built when
                                         // tracing is off.
                                         if (logger.isTraceEnabled) {
                                           logger.trace("$tracePrefix$state")
                                         }
                                         enabledProperty.set(state)
                                       }
                                     })
  }

  /**
   * Every 500 ms launches a UI update from a background coroutine while it is active
   */
  fun startWireStatsUpdater(lifetime: Lifetime) {
    // Each pass launches a UI child that reads the stats of the first client-to-server channel's
    // active connection; with no channel, connection or stats, the speed keeps its previous text,
    // and the loop does not wait for the child before the next pause.
    lifetime.launchNonUrgentBackground {
      while (isActive) {
        launchChildOnUi {
          wireStorage.getClientToServers().firstOrNull()?.let { clientToServer ->
            clientToServer.channel().connectionInfo().activeConnection()?.stats()?.let { stats ->
              val bytesPerSecond = stats.currentBytesPerSecond()
              transportSpeedStateProperty.set(StringUtil.formatFileSize(bytesPerSecond))
            }
          }
        }
        delay(500)
      }
    }
  }

  /**
   * Resets each ping delay and wire setting that differs from its default, including whatever set
   * an override of getConnectionConfigProperties returns.
   */
  open fun resetConfiguration() {
    getAllConfigProperties().forEach { property ->
      if (!property.isDefault) {
        property.reset()
      }
    }
  }

  open fun getConnectionConfigProperties(): Array<ConnectionConfigProperty<*>> = _connectionConfigProperties
  /**
   * Builds a new array on every call, with the ping delays first.
   */
  private fun getAllConfigProperties(): Array<ConnectionConfigProperty<*>> = _pingDelayProperties + getConnectionConfigProperties()

  /**
   * Each widget property mirrors its value and unit into the matching componentState field until
   * the lifetime ends.
   */
  private fun subscribeStateOnPropertiesChange() {
    delayPingDirectProperty.updateStatePropertyOnChange(lifetime, componentState.delayPingDirect)
    delayPingUiProperty.updateStatePropertyOnChange(lifetime, componentState.delayPingUi)

    connectionIdleTimeoutProperty.updateStatePropertyOnChange(lifetime, componentState.connectionIdleTimeout)
    pingsIntervalProperty.updateStatePropertyOnChange(lifetime, componentState.pingsInterval)
    transportLifetimeTerminationDelayProperty.updateStatePropertyOnChange(lifetime, componentState.transportLifetimeTerminationDelay)
  }

  /**
   * Copies the stored number as a string, together with its unit, into the matching widget
   * property.
   */
  private fun applyValuesFromState() {
    delayPingDirectProperty.applyStateProperty(componentState.delayPingDirect)
    delayPingUiProperty.applyStateProperty(componentState.delayPingUi)

    connectionIdleTimeoutProperty.applyStateProperty(componentState.connectionIdleTimeout)
    pingsIntervalProperty.applyStateProperty(componentState.pingsInterval)
    transportLifetimeTerminationDelayProperty.applyStateProperty(componentState.transportLifetimeTerminationDelay)
  }

  /**
   * Stores the converted delay; the listener in init then applies it to the client connection.
   */
  private fun onDirectPingDelayChanged(delay: Duration) {
    delayPingDirectOneSideProperty.set(delay.toTransportDelay())
  }

  /**
   * UI ping delays never touch the wire stats; the UI delay processor handles them instead.
   */
  private fun onUiPingDelayChanged(delay: Duration) {
    uiThreadDelayProcessor.setDelay(delay)
  }

  /**
   * Values of 1000 or more are divided by 1000, for example 1500 gives 1.5, then passed to a
   * format pattern from the string table, padded to 5 chars and given one suffix; smaller values
   * are padded to 4 chars, for example 42 becomes "  42", and given another suffix.
   */
  private fun Int.delayPresentation(): String = if (this >= 1000) decodeString(-624491739, 624472139, 102577328407226L.toInt()).format(this / 1000.0).padStart(5) + decodeString(-624491741, -624473341, 102577328407226L.toInt()) else "$this".padStart(4) + decodeString(-624491740, -624480703, 102577328407226L.toInt())

  protected fun ConnectionConfigDurationProperty.applyStateProperty(property: ConnectionConfigDurationStateProperty) {
    value.set(property.value.toString())
    unit.set(property.unit)
  }

  protected fun ConnectionConfigDurationProperty.updateStatePropertyOnChange(lifetime: Lifetime,
                                                                             stateProperty: ConnectionConfigDurationStateProperty) {
    // A value that does not parse as a Long, such as "abc", is stored as 0.
    subscribeOnChange(lifetime) { durationEntry ->
      stateProperty.value = durationEntry.value.toLongOrNull() ?: 0L
      stateProperty.unit = durationEntry.unit
    }
  }
}
