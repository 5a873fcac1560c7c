/*
 * Keeps a port-forwarding tab's UI state in step with per-client port events. Each listener
 * callback first drops non-user TCP ports, then finds the matching UI entry through
 * findForwardedPortUiDataForPort and updates one of its properties. That lookup picks the reverse,
 * exposed or direct list of the shared state from the port's configuration. portAdded builds new
 * entries through ForwardPortUiDataFactory and portRemoved drops them. Log text comes from a
 * companion string table that is filled in init and resolved on demand, with a per-index cache.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import javax.swing.Icon

/**
 * The lifetime is handed to every UI entry this listener creates, so entries live no longer than
 * it.
 */
internal class PortForwardingTabStateUpdater(private val lifetime: Lifetime, private val state: PortForwardingTabState) :
  PerClientPortListener {
  companion object {
    // Per-character XOR keys used when unpacking the string table
    private val CHUNK_KEYS = intArrayOf(16, 101, 42, 93, 8, 86, 100)

    // Key offset chosen by the low byte of the first encrypted character
    private val KEY_OFFSETS = intArrayOf(
      244, 123, 143, 91, 34, 134, 235, 49, 169, 211,
      44, 240, 141, 208, 164, 148, 125, 199, 27, 43,
      179, 248, 236, 88, 21, 116, 188, 185, 159, 85,
      166, 225, 230, 209, 206, 108, 245, 233, 84, 202,
      173, 184, 107, 214, 163, 124, 68, 74, 182, 152,
      95, 93, 19, 215, 17, 154, 254, 51, 80, 198,
      23, 54, 201, 16, 99, 177, 231, 3, 131, 47,
      213, 223, 167, 229, 41, 96, 11, 115, 212, 126,
      33, 142, 14, 246, 136, 237, 181, 128, 253, 189,
      59, 28, 104, 38, 50, 160, 78, 79, 165, 178,
      55, 22, 204, 155, 135, 20, 127, 252, 18, 190,
      4, 191, 13, 114, 92, 175, 111, 119, 101, 207,
      172, 1, 247, 46, 226, 112, 192, 9, 187, 10,
      162, 82, 7, 102, 73, 129, 243, 195, 97, 218,
      221, 71, 36, 138, 53, 197, 62, 30, 64, 147,
      133, 194, 130, 120, 137, 224, 183, 58, 37, 205,
      61, 15, 77, 200, 193, 217, 40, 219, 2, 121,
      186, 228, 48, 56, 5, 255, 153, 60, 250, 57,
      220, 32, 146, 113, 45, 210, 149, 86, 29, 69,
      180, 227, 151, 239, 98, 87, 158, 63, 118, 76,
      67, 232, 90, 6, 105, 140, 170, 249, 150, 75,
      176, 106, 35, 94, 157, 242, 26, 238, 139, 83,
      222, 65, 66, 156, 42, 70, 12, 216, 174, 168,
      161, 144, 31, 39, 24, 234, 25, 132, 8, 103,
      89, 171, 196, 145, 109, 72, 110, 241, 251, 117,
      122, 0, 100, 203, 81, 52,
    )

    /**
     * Both arrays share one index space: unpackStrings fills encryptedStrings, and decryptString
     * caches its result for the same index in decryptedStrings.
     */
    private val encryptedStrings = arrayOfNulls<String>(13)
    private val decryptedStrings = arrayOfNulls<String>(13)

    init {
      val count = unpackStrings("", 8, 44, 0)
      unpackStrings("", 13, 74, count)
    }

    private val logger = Logger.getInstance(Companion::class.java)

    // Splits a length-prefixed packed string into entries of the string table
    private fun unpackStrings(packed: String, firstLength: Int, xorBase: Int, start: Int): Int {
      // Starts writing at index start and returns the next free index, so a second call continues
      // where the first stopped.
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = packed.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          // Each character is XORed with xorBase combined with a key that cycles every seven
          // positions; for example, position 9 uses CHUNK_KEYS[2].
          chars[j] = (chars[j].code xor (xorBase xor CHUNK_KEYS[j % 7])).toChar()
        }
        encryptedStrings[count++] = String(chars).intern()
        offset += length
        // Stops once the consumed length reaches the end of the packed text.
        if (offset >= packed.length) {
          return count
        }
        // The character right after a chunk holds the next chunk's length as its code, and it is
        // skipped before reading.
        length = packed[offset].code
        offset++
      }
    }

    private fun decryptString(key: Int, mask: Int, seed: Int): String {
      // Only the low 16 bits are kept, so callers must pass values that give an index from 0 to
      // 12.
      val index = (key xor seed xor 0xffff916e.toInt()) and 0xffff
      decryptedStrings[index]?.let { return it }

      // The slot must already have been filled by unpackStrings, or the non-null assertion throws.
      val chars = encryptedStrings[index]!!.toCharArray()
      val keyOffset = KEY_OFFSETS[chars[0].code and 0xff]
      val combined = mask xor seed
      // The difference is wrapped into 0..255; for instance, a low byte of 10 with an offset of 20
      // gives 246.
      var evenKey = (combined and 0xff) - keyOffset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((combined and 0xffff) ushr 8) - keyOffset
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate rolling keys. After each character, its key is rotated
      // right by 3 within 8 bits and XORed with the new character. For example, a key of 1 becomes
      // 32 before that XOR, so each key depends on the earlier characters of its parity.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Interned and cached, so later lookups for the same index return at the cache check.
      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }
  }

  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    // While the tab state is saving, additions are ignored and the entry is not created.
    if (state.isSaving) {
      return
    }

    // An existing match, whether the same port object or the same remote port number, prevents a
    // duplicate row.
    val existingForwardedPortUiData = findForwardedPortUiDataForPort(port)
    if (existingForwardedPortUiData != null) {
      return
    }

    val data = ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port)

    state.addForwardedPort(data)
  }

  /**
   * Unlike portAdded, removal does not check isSaving.
   */
  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val existingForwardedPortUiData = findForwardedPortUiDataForPort(port)

    if (existingForwardedPortUiData != null) {
      state.removeForwardedPort(existingForwardedPortUiData)
    }
    else {
      logger.info(decryptString(1365880470 - (-24398).toChar().code, -1365880470 - -13343, 1609246874764L.toInt()))
    }
  }

  override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val data = findForwardedPortUiDataForPort(port) ?: return
    // A null name is stored as an empty string.
    data.nameProperty.set(newName ?: "")
  }

  override fun descriptionChanged(
    session: ClientAppSession,
    port: ForwardedPort,
    oldDescription: String?,
    newDescription: String?,
  ) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val data = findForwardedPortUiDataForPort(port) ?: return
    data.descriptionProperty.set(newDescription ?: "")
  }

  override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    // A null new icon is ignored, so the previous icon stays shown.
    if (newIcon == null) return
    val data = findForwardedPortUiDataForPort(port) ?: return
    data.statusProperty.icon.set(newIcon)
  }

  override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val data = findForwardedPortUiDataForPort(port) ?: return
    data.tooltipProperty.set(newTooltip ?: "")
  }

  /**
   * A port found in the state is marked read-only and then gets its tooltip replaced with the
   * reason. A missing port is only logged.
   */
  override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val data = findForwardedPortUiDataForPort(port)

    if (data != null) {
      data.isReadOnlyProperty.set(true)
    }
    else {
      logger.info(decryptString(-784585020 + -(-24211).toChar().code, -784585020 - 18298, 82021775055934L.toInt()))
      return
    }

    data.tooltipProperty.set(reason ?: "")
  }

  override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val data = findForwardedPortUiDataForPort(port) ?: return
    // The new URL is written into localPortValueProperty; entries without that property ignore the
    // event.
    val exposedUrlProperty = data.localPortValueProperty ?: return
    exposedUrlProperty.set(newUrl)
  }

  override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {
    if (ForwardedPortUtil.isNonUserTcpPort(port)) {
      return
    }

    val data = findForwardedPortUiDataForPort(port) ?: return
    // All state-dependent fields are recomputed by the entry itself.
    data.updateStateDependentData(newState)
  }

  private fun findForwardedPortUiDataForPort(port: ForwardedPort): ForwardedPortUiData? {
    val isReversePortForwarding = port.configuration.isPerClientReversedForwardedPort()

    // The reverse check comes first, so a configuration that is both reversed and exposed is
    // looked up in reverseForwardPorts.
    val dataList = when {
      isReversePortForwarding -> state.reverseForwardPorts
      port.configuration.isExposedPort() -> state.exposedPorts
      else -> state.directForwardPorts
    }

    // The first entry wins. An entry matches if it holds this port, compared with ==, or if its
    // remote port text parses to targetPortNumber. For example, "8080" matches a port targeting
    // 8080 even when it is a different object; non-numeric text never matches by number.
    val existingPortData: ForwardedPortUiData? = dataList.firstOrNull { existingData ->
      if (existingData.forwardedPortProperty.value == port) {
        return@firstOrNull true
      }

      val existingPort = existingData.remotePortValueProperty.value?.toIntOrNull()
      existingPort != null && existingPort == port.targetPortNumber
    }

    val portName = existingPortData?.name
    val portValue = existingPortData?.forwardedPortProperty?.value

    // Every lookup logs the matched name and port, and both are null when nothing matched.
    logger.info(
      decryptString(-1485416310 - -6180, -1485416310 - 22609, 80368913473994L.toInt()) + portName +
      decryptString(-1485416310 - -6181, 1485416310 + 16691, 80368913473994L.toInt()) + portValue)
    return existingPortData
  }
}
