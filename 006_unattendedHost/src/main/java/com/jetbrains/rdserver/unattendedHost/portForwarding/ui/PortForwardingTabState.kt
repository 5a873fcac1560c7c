/*
 * Keeps the observable state of a port forwarding tab and routes each port entry into one of three
 * lists by its runtime type: reverse, direct or exposed. Every change to one of those lists
 * rebuilds allForwardedPorts as their concatenation in a fixed order, so a flat index over the
 * combined view maps back to one list and a position in it. The companion object turns stored
 * encoded text into strings on demand, and the error for an unknown port type uses it.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

data class PortForwardingTabState(
  var isSaving: Boolean = false,
  val hasPorts: Property<Boolean> = Property(false),
  val selectedPort: Property<ForwardedPortUiData?> = Property(null),
  val reverseForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val directForwardPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val exposedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val allForwardedPorts: ViewableList<ForwardedPortUiData> = ViewableList(),
  val isRemote: Property<Boolean> = Property(false),
  val hasUnsavedChanges: OptProperty<Boolean> = OptProperty(false),
  var hasNoInputErrors: Property<Boolean> = Property(true)
) {
  /**
   * The order here must stay the same as the append order in updateAllForwardedPortsList, because
   * removeForwardedPortAt walks these lists to turn an index in allForwardedPorts into a list and
   * a position.
   */
  val allListsForForwardedPorts: List<ViewableList<ForwardedPortUiData>> = listOf(
    reverseForwardPorts, directForwardPorts, exposedPorts,
  )

  init {
    for (list in allListsForForwardedPorts) {
      // The subscription lives for the Eternal lifetime and is never removed. Each single add or
      // remove rebuilds the whole combined list, so addForwardedPorts with n entries rebuilds it n
      // times.
      list.advise(Lifetime.Eternal) {
        updateAllForwardedPortsList()
      }
    }
  }

  /**
   * Subtracts each list's size until the index falls inside one. With 2 reverse and 3 direct
   * ports, index 3 skips the reverse list (i becomes 1) and removes direct[1]. An index at or past
   * the total size returns null.
   */
  fun removeForwardedPortAt(index: Int): ForwardedPortUiData? {
    var i = index
    for (list in allListsForForwardedPorts) {
      if (i < list.size) {
        return list.removeAt(i)
      }
      i -= list.size
    }
    return null
  }

  fun addForwardedPort(portData: ForwardedPortUiData) {
    findTargetForwardedPortsList(portData).add(portData)
  }

  fun addForwardedPorts(portsData: List<ForwardedPortUiData>) {
    for (portData in portsData) {
      addForwardedPort(portData)
    }
  }

  /**
   * The port is removed from the list chosen by its type. If it is not in that list, nothing
   * happens.
   */
  fun removeForwardedPort(portData: ForwardedPortUiData) {
    this.findTargetForwardedPortsList(portData).remove(portData)
  }

  /**
   * Any subtype other than the three handled ones throws an IllegalStateException whose message
   * ends with that class's simple name.
   */
  private fun findTargetForwardedPortsList(portUiData: ForwardedPortUiData): ViewableList<ForwardedPortUiData> {
    return when (portUiData) {
      is ForwardedReversePortUiData -> reverseForwardPorts
      is ForwardedExposedPortUiData -> exposedPorts
      is ForwardedDirectPortUiData -> directForwardPorts
      else -> error(decodeString(-2147417457, 2147415708, 139399606118004L.toInt()) + portUiData::class.java.simpleName)
    }
  }

  private fun updateAllForwardedPortsList() {
    // Observers of allForwardedPorts first see it emptied and then refilled, not a minimal diff.
    allForwardedPorts.clear()
    allForwardedPorts.addAll(reverseForwardPorts)
    allForwardedPorts.addAll(directForwardPorts)
    allForwardedPorts.addAll(exposedPorts)
  }

  companion object {
    /**
     * Each character's mask is chosen by its position within its chunk modulo 7, and the position
     * restarts at 0 for every chunk.
     */
    private val CHAR_MASKS = intArrayOf(21, 10, 49, 88, 69, 63, 41)

    /**
     * Holds 256 entries and is indexed by the low byte of an encoded string's first character.
     */
    private val SHIFT_TABLE = intArrayOf(
      187, 91, 199, 24, 253, 238, 61, 148, 129, 5, 108, 15, 122, 71, 28, 81,
      77, 18, 51, 197, 12, 209, 203, 192, 104, 125, 196, 234, 35, 179, 190, 242,
      114, 56, 97, 119, 226, 34, 43, 121, 86, 64, 255, 237, 181, 153, 58, 37,
      36, 166, 83, 63, 158, 112, 70, 224, 227, 147, 163, 23, 85, 162, 8, 105,
      171, 193, 248, 233, 150, 157, 170, 10, 44, 246, 76, 95, 141, 42, 240, 221,
      109, 142, 207, 201, 74, 2, 232, 100, 45, 174, 113, 206, 137, 186, 26, 11,
      96, 202, 84, 208, 212, 29, 169, 151, 241, 140, 215, 92, 75, 204, 32, 131,
      90, 1, 30, 52, 16, 59, 198, 223, 40, 67, 65, 19, 161, 200, 159, 243,
      167, 27, 57, 244, 117, 195, 210, 55, 110, 132, 225, 126, 136, 247, 229, 69,
      146, 216, 188, 53, 116, 3, 103, 152, 72, 217, 89, 9, 7, 130, 14, 205,
      222, 176, 191, 98, 123, 254, 107, 230, 213, 87, 118, 135, 138, 149, 21, 101,
      220, 251, 250, 128, 13, 38, 139, 172, 144, 80, 31, 155, 99, 185, 164, 177,
      154, 115, 79, 94, 134, 106, 145, 111, 78, 39, 4, 6, 22, 88, 180, 47,
      182, 173, 62, 183, 33, 194, 50, 17, 49, 127, 228, 93, 48, 160, 235, 211,
      245, 189, 218, 156, 124, 41, 54, 214, 219, 236, 165, 102, 73, 168, 120, 239,
      0, 68, 25, 184, 66, 252, 46, 178, 231, 82, 20, 60, 249, 175, 143, 133,
    )

    // Encoded string table: unpacked once, each entry decoded on first use and cached.
    private val encodedStrings = arrayOfNulls<String>(34)
    /**
     * Filled lazily by decodeString, so each entry is decoded once and later calls return the
     * cached string.
     */
    private val decodedStrings = arrayOfNulls<String>(34)

    init {
      val count = unpackStrings(encodedStrings, 0, "", 8, 120)
      // The second pass starts writing at the count returned by the first, so both passes share
      // one array, each with its own first chunk length and key.
      unpackStrings(encodedStrings, count, "", 19, 126)
    }

    // Splits length-prefixed chunks out of the data and unmasks each one.
    private fun unpackStrings(target: Array<String?>, start: Int, data: String, firstLength: Int, key: Int): Int {
      var count = start
      var pos = 0
      var length = firstLength
      while (true) {
        val chars = data.substring(pos, pos + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor CHAR_MASKS[j % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        pos += length
        if (pos >= data.length) {
          return count
        }
        // After the first chunk, the length of each chunk is read from the single character right
        // before it.
        length = data[pos].code
        pos++
      }
    }

    private fun decodeString(id: Int, salt: Int, seed: Int): String {
      // The slot is the low 16 bits of id xor seed xor a constant, and it must land below 34.
      val index = (id xor seed xor 0x24f6) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = salt xor seed
      // Both keys come from salt xor seed minus the shift, wrapped into 0..255. For example, a low
      // byte of 5 with shift 40 gives -35 + 256 = 221.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and then xored with the decoded character.
          // Each output character therefore depends on every earlier character of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
