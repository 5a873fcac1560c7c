/*
 * Backs one row of a port-forwarding table with reactive properties and builds that row's
 * controls. A forwarded port enters through forwardedPortProperty, and reset copies its target
 * port, name and description into the row. Edits to the name and description are then written back
 * to that port until the next reset. Server socket states come in through updateStateDependentData
 * and set the status. A status listener set up in createLocalPortWithUrl then resets the row and
 * swaps the local-port cell between a link, an editable text box and an error label. The companion
 * decodes masked string constants on first use and caches them; they serve as message keys, log
 * text and URL prefixes.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.unattendedHost.controllerSession
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty

import javax.swing.Icon

import org.jetbrains.annotations.Nls

/**
 * Holds all data related to particular forwarded port.
 */
abstract class ForwardedPortUiData(val lifetime: Lifetime, forwardedPort: ForwardedPort? = null) {
  /**
   * Shared by every row: status icons, tooltip getters, the port range check, and the tables and
   * routines that turn masked constants into strings.
   */
  companion object {
    /** Masked source of the strings read by [decryptString]. */
    private val encryptedStrings: Array<String> =
      (unpackStrings("", 8, 80) { stringMask(it) } + unpackStrings("", 12, 7) { stringMask(it) }).toTypedArray()
    /**
     * Decoded cache for decryptString, indexed the same way as encryptedStrings; each slot starts
     * null and is filled on first use, so the arguments of every decryptString call must combine
     * to an index below both array sizes.
     */
    private val decryptedStrings: Array<String?> = arrayOfNulls(40)

    /** Masked source of the strings read by [decryptCompanionString]. */
    private val encryptedCompanionStrings: Array<String> =
      unpackStrings("", 59, 48) { companionStringMask(it) }.toTypedArray()
    /**
     * Decoded cache for decryptCompanionString with three slots, so each companion index must fall
     * in 0..2.
     */
    private val decryptedCompanionStrings: Array<String?> = arrayOfNulls(3)

    /**
     * Only getValidPortNumberOrNull writes to this logger, and only at debug level.
     */
    private val LOG: Logger = Logger.getInstance(Companion::class.java)
    /**
     * Shown for the Error status; updatePortStatus also starts from the same icon as its default
     * before any branch changes it.
     */
    private val errorIcon: Icon = AllIcons.General.BalloonError
    /**
     * Used for the Success status when the forwarded port's presentation supplies no icon of its
     * own.
     */
    private val forwardedIcon: Icon = AllIcons.General.InspectionsOK
    /**
     * The getter runs on every read; the decoded key is cached after the first read, but the
     * bundle lookup happens each time.
     */
    private val errorTooltipMessage: String
      get() = SplitBackendBundle.message(
        decryptCompanionString(810536880 + (-4971).toChar().code, -810536880 - (-12198).toChar().code, 112430169490823L.toInt()))
    private val forwardedStateTooltipMessage: String
      get() = SplitBackendBundle.message(
        decryptCompanionString(2127266100 - (-28549).toChar().code, -2127266100 + (-16121).toChar().code, 3296367135098L.toInt()))
    private val readOnlyTooltipText: String
      get() = SplitBackendBundle.message(
        decryptCompanionString(1653185910 + (-11994).toChar().code, -1653185910 - (-28734).toChar().code, 23903146235740L.toInt()))

    /**
     * The single range check behind validatePortString, advisePortValueUpdate and
     * getValidPortNumberOrNull, so changing validPortsRange changes all three.
     */
    private fun isPortNumberValid(port: Int): Boolean {
      return port in PortForwardingConfiguration.validPortsRange
    }

    /**
     * Splits a blob of length-prefixed chunks and unmasks every chunk.
     * The first chunk has [firstLength] characters, each following chunk is preceded by its length.
     */
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, mask: (Int) -> Int): List<String> {
      // start begins at -1 so that the first start++ lands on index 0; on later rounds the same
      // increment steps past the one-character length prefix.
      val result = ArrayList<String>()
      // For example, with firstLength 3, chunk one is read from 0..2 and start becomes 3. blob[3]
      // holds a char of code 2, so chunk two is read from 4..5, start becomes 6, and reading stops
      // once 6 reaches the blob length.
      var length = firstLength
      var start = -1
      while (true) {
        // Every declared length has to fit inside the blob, or substring throws.
        start++
        val chars = blob.substring(start, start + length).toCharArray()
        for (position in chars.indices) {
          // Each character is XORed with key and with the position's mask value; because
          // stringMask repeats every 7 positions, positions 0 and 7 get the same mask.
          chars[position] = (chars[position].code xor (key xor mask(position))).toChar()
        }
        // Interning makes equal decoded chunks share one String instance.
        result.add(String(chars).intern())
        start += length
        if (start >= blob.length) {
          return result
        }
        // The character right after a chunk holds the next chunk's length as its char code, so no
        // chunk can be longer than one char code allows.
        length = blob[start].code
      }
    }

    /**
     * Mask cycle for the main string blob; position modulo 7 selects the value, so the cycle
     * restarts every seven characters.
     */
    private fun stringMask(position: Int): Int = when (position % 7) {
      0 -> 8; 1 -> 19; 2 -> 35; 3 -> 87; 4 -> 49; 5 -> 119
      else -> 49
    }

    /**
     * Mask cycle for the companion blob, chosen by position modulo 7 in the same way as stringMask
     * but with its own values.
     */
    private fun companionStringMask(position: Int): Int = when (position % 7) {
      0 -> 101; 1 -> 19; 2 -> 39; 3 -> 62; 4 -> 39; 5 -> 42
      else -> 106
    }

    /** Decodes one of the masked string constants of this class. */
    private fun decryptString(slot: Int, key: Int, seed: Int): String =
      decrypt(encryptedStrings, decryptedStrings, (slot xor seed xor 0x6755) and 0xffff, key, seed) { stringOffset(it) }

    /** Decodes one of the masked tooltip keys. */
    private fun decryptCompanionString(slot: Int, key: Int, seed: Int): String =
      decrypt(encryptedCompanionStrings, decryptedCompanionStrings, (slot xor seed xor 0x39c2) and 0xffff, key, seed) {
        // The index is slot XOR seed XOR a constant, cut to 16 bits, so all three arguments take
        // part in choosing the entry.
        companionStringOffset(it)
      }

    /**
     * A slot that is already decoded is returned from the cache without any work. Otherwise the
     * low byte of the first stored char picks an offset, and key XOR seed gives two starting
     * masks: the low byte is used for even positions and the second byte for odd ones, each minus
     * the offset and wrapped into 0..255. For example, mixed 0x1234 with offset 0x40 gives even
     * 244 and odd 210.
     */
    private fun decrypt(source: Array<String>, cache: Array<String?>, index: Int, key: Int, seed: Int,
                        offsetOf: (Int) -> Int): String {
      cache[index]?.let { return it }
      val chars = source[index].toCharArray()
      // The first char is read before the loop rewrites it; it selects the offset and is also
      // decoded itself at position 0.
      val offset = offsetOf(chars[0].code and 0xff)
      val mixed = key xor seed
      var even = (mixed and 0xff) - offset
      // Subtraction can go negative; adding 256 keeps the mask a byte, so -12 becomes 244.
      if (even < 0) even += 256
      var odd = ((mixed and 0xffff) ushr 8) - offset
      if (odd < 0) odd += 256
      // Each decoded character feeds the mask of the next character at the same parity
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor even).toChar()
          // The mask is rotated right by 3 bits within a byte and then XORed with the char just
          // decoded. For example, 244 rotates to 158, and 158 XOR 97 gives 255 as the next even
          // mask.
          even = (((even ushr 3) or (even shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor odd).toChar()
          odd = (((odd ushr 3) or (odd shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Stored in the cache so that later calls for this index skip decoding.
      val decoded = String(chars).intern()
      cache[index] = decoded
      return decoded
    }

    /**
     * Lookup from the first char's low byte (0..255) to the offset that decrypt subtracts; only
     * 255 reaches the else branch, because the input is always masked with 0xff.
     */
    private fun stringOffset(code: Int): Int = when (code) {
      0 -> 119; 1 -> 6; 2 -> 227; 3 -> 210; 4 -> 67; 5 -> 29; 6 -> 161; 7 -> 184
      8 -> 177; 9 -> 91; 10 -> 240; 11 -> 59; 12 -> 52; 13 -> 229; 14 -> 146; 15 -> 196
      16 -> 63; 17 -> 244; 18 -> 110; 19 -> 230; 20 -> 151; 21 -> 138; 22 -> 235; 23 -> 90
      24 -> 133; 25 -> 11; 26 -> 246; 27 -> 103; 28 -> 219; 29 -> 107; 30 -> 94; 31 -> 140
      32 -> 73; 33 -> 27; 34 -> 22; 35 -> 47; 36 -> 173; 37 -> 30; 38 -> 21; 39 -> 197
      40 -> 82; 41 -> 84; 42 -> 136; 43 -> 75; 44 -> 57; 45 -> 209; 46 -> 182; 47 -> 215
      48 -> 116; 49 -> 60; 50 -> 224; 51 -> 238; 52 -> 33; 53 -> 15; 54 -> 190; 55 -> 17
      56 -> 208; 57 -> 55; 58 -> 214; 59 -> 65; 60 -> 95; 61 -> 183; 62 -> 201; 63 -> 252
      64 -> 118; 65 -> 143; 66 -> 137; 67 -> 109; 68 -> 191; 69 -> 43; 70 -> 13; 71 -> 220
      72 -> 213; 73 -> 243; 74 -> 250; 75 -> 194; 76 -> 93; 77 -> 162; 78 -> 150; 79 -> 237
      80 -> 169; 81 -> 158; 82 -> 163; 83 -> 123; 84 -> 77; 85 -> 176; 86 -> 114; 87 -> 206
      88 -> 203; 89 -> 0; 90 -> 145; 91 -> 193; 92 -> 188; 93 -> 37; 94 -> 221; 95 -> 186
      96 -> 14; 97 -> 180; 98 -> 54; 99 -> 149; 100 -> 139; 101 -> 117; 102 -> 51; 103 -> 69
      104 -> 1; 105 -> 26; 106 -> 171; 107 -> 200; 108 -> 74; 109 -> 165; 110 -> 78; 111 -> 211
      112 -> 76; 113 -> 99; 114 -> 112; 115 -> 86; 116 -> 204; 117 -> 135; 118 -> 121; 119 -> 207
      120 -> 10; 121 -> 192; 122 -> 35; 123 -> 18; 124 -> 68; 125 -> 159; 126 -> 205; 127 -> 49
      128 -> 124; 129 -> 8; 130 -> 181; 131 -> 189; 132 -> 253; 133 -> 170; 134 -> 154; 135 -> 41
      136 -> 217; 137 -> 232; 138 -> 255; 139 -> 199; 140 -> 108; 141 -> 128; 142 -> 254; 143 -> 142
      144 -> 66; 145 -> 242; 146 -> 247; 147 -> 172; 148 -> 72; 149 -> 231; 150 -> 198; 151 -> 44
      152 -> 96; 153 -> 62; 154 -> 174; 155 -> 153; 156 -> 32; 157 -> 105; 158 -> 46; 159 -> 19
      160 -> 113; 161 -> 155; 162 -> 79; 163 -> 31; 164 -> 40; 165 -> 239; 166 -> 56; 167 -> 160
      168 -> 125; 169 -> 218; 170 -> 129; 171 -> 39; 172 -> 2; 173 -> 185; 174 -> 234; 175 -> 179
      176 -> 3; 177 -> 23; 178 -> 5; 179 -> 104; 180 -> 249; 181 -> 48; 182 -> 58; 183 -> 202
      184 -> 216; 185 -> 7; 186 -> 164; 187 -> 34; 188 -> 120; 189 -> 87; 190 -> 156; 191 -> 225
      192 -> 98; 193 -> 101; 194 -> 178; 195 -> 251; 196 -> 20; 197 -> 212; 198 -> 88; 199 -> 38
      200 -> 147; 201 -> 70; 202 -> 81; 203 -> 168; 204 -> 152; 205 -> 241; 206 -> 89; 207 -> 131
      208 -> 130; 209 -> 92; 210 -> 25; 211 -> 248; 212 -> 50; 213 -> 157; 214 -> 24; 215 -> 122
      216 -> 16; 217 -> 132; 218 -> 36; 219 -> 102; 220 -> 97; 221 -> 115; 222 -> 134; 223 -> 245
      224 -> 80; 225 -> 195; 226 -> 85; 227 -> 42; 228 -> 222; 229 -> 167; 230 -> 28; 231 -> 175
      232 -> 126; 233 -> 223; 234 -> 100; 235 -> 9; 236 -> 226; 237 -> 64; 238 -> 233; 239 -> 236
      240 -> 111; 241 -> 53; 242 -> 144; 243 -> 127; 244 -> 83; 245 -> 45; 246 -> 148; 247 -> 4
      248 -> 106; 249 -> 71; 250 -> 166; 251 -> 12; 252 -> 61; 253 -> 141; 254 -> 228
      else -> 187
    }

    /**
     * Same kind of byte-to-offset lookup as stringOffset, used only for the companion strings;
     * again only 255 reaches the else branch.
     */
    private fun companionStringOffset(code: Int): Int = when (code) {
      0 -> 8; 1 -> 201; 2 -> 174; 3 -> 51; 4 -> 227; 5 -> 158; 6 -> 64; 7 -> 149
      8 -> 137; 9 -> 114; 10 -> 245; 11 -> 210; 12 -> 53; 13 -> 71; 14 -> 95; 15 -> 4
      16 -> 211; 17 -> 106; 18 -> 147; 19 -> 111; 20 -> 45; 21 -> 184; 22 -> 126; 23 -> 163
      24 -> 195; 25 -> 191; 26 -> 197; 27 -> 233; 28 -> 155; 29 -> 129; 30 -> 91; 31 -> 139
      32 -> 17; 33 -> 118; 34 -> 234; 35 -> 70; 36 -> 162; 37 -> 171; 38 -> 82; 39 -> 185
      40 -> 101; 41 -> 14; 42 -> 141; 43 -> 180; 44 -> 122; 45 -> 135; 46 -> 103; 47 -> 76
      48 -> 136; 49 -> 194; 50 -> 90; 51 -> 117; 52 -> 65; 53 -> 125; 54 -> 27; 55 -> 217
      56 -> 249; 57 -> 157; 58 -> 123; 59 -> 250; 60 -> 25; 61 -> 44; 62 -> 206; 63 -> 83
      64 -> 74; 65 -> 134; 66 -> 116; 67 -> 156; 68 -> 36; 69 -> 58; 70 -> 165; 71 -> 19
      72 -> 138; 73 -> 160; 74 -> 104; 75 -> 218; 76 -> 102; 77 -> 199; 78 -> 59; 79 -> 16
      80 -> 254; 81 -> 29; 82 -> 52; 83 -> 78; 84 -> 1; 85 -> 224; 86 -> 34; 87 -> 77
      88 -> 108; 89 -> 115; 90 -> 109; 91 -> 42; 92 -> 167; 93 -> 231; 94 -> 94; 95 -> 169
      96 -> 205; 97 -> 57; 98 -> 31; 99 -> 112; 100 -> 226; 101 -> 190; 102 -> 196; 103 -> 48
      104 -> 124; 105 -> 187; 106 -> 133; 107 -> 80; 108 -> 142; 109 -> 173; 110 -> 237; 111 -> 3
      112 -> 243; 113 -> 161; 114 -> 239; 115 -> 244; 116 -> 213; 117 -> 72; 118 -> 68; 119 -> 208
      120 -> 61; 121 -> 18; 122 -> 242; 123 -> 24; 124 -> 66; 125 -> 87; 126 -> 73; 127 -> 175
      128 -> 177; 129 -> 151; 130 -> 130; 131 -> 198; 132 -> 97; 133 -> 99; 134 -> 54; 135 -> 248
      136 -> 37; 137 -> 216; 138 -> 164; 139 -> 89; 140 -> 182; 141 -> 229; 142 -> 203; 143 -> 238
      144 -> 5; 145 -> 75; 146 -> 255; 147 -> 188; 148 -> 7; 149 -> 63; 150 -> 32; 151 -> 152
      152 -> 150; 153 -> 146; 154 -> 2; 155 -> 200; 156 -> 144; 157 -> 215; 158 -> 30; 159 -> 220
      160 -> 107; 161 -> 207; 162 -> 81; 163 -> 119; 164 -> 47; 165 -> 251; 166 -> 92; 167 -> 204
      168 -> 15; 169 -> 26; 170 -> 28; 171 -> 221; 172 -> 145; 173 -> 176; 174 -> 98; 175 -> 20
      176 -> 246; 177 -> 183; 178 -> 79; 179 -> 186; 180 -> 178; 181 -> 252; 182 -> 148; 183 -> 13
      184 -> 223; 185 -> 212; 186 -> 49; 187 -> 62; 188 -> 230; 189 -> 86; 190 -> 209; 191 -> 225
      192 -> 43; 193 -> 105; 194 -> 128; 195 -> 168; 196 -> 55; 197 -> 120; 198 -> 33; 199 -> 228
      200 -> 6; 201 -> 247; 202 -> 153; 203 -> 11; 204 -> 131; 205 -> 50; 206 -> 232; 207 -> 121
      208 -> 154; 209 -> 172; 210 -> 0; 211 -> 23; 212 -> 35; 213 -> 38; 214 -> 192; 215 -> 84
      216 -> 193; 217 -> 127; 218 -> 214; 219 -> 222; 220 -> 21; 221 -> 113; 222 -> 253; 223 -> 241
      224 -> 12; 225 -> 110; 226 -> 240; 227 -> 170; 228 -> 41; 229 -> 85; 230 -> 235; 231 -> 100
      232 -> 9; 233 -> 93; 234 -> 236; 235 -> 69; 236 -> 40; 237 -> 56; 238 -> 181; 239 -> 22
      240 -> 60; 241 -> 202; 242 -> 96; 243 -> 67; 244 -> 219; 245 -> 10; 246 -> 189; 247 -> 143
      248 -> 39; 249 -> 88; 250 -> 132; 251 -> 140; 252 -> 166; 253 -> 46; 254 -> 159
      else -> 179
    }
  }

  /**
   * The current forwarded port of this row; the value can be null.
   */
  val forwardedPortProperty: Property<ForwardedPort?> = Property(forwardedPort)

  /**
   * Holds the row's status and icon; setting the status fires the listener in
   * createLocalPortWithUrl, which resets the row and rebuilds the local-port cell.
   */
  val statusProperty: PortForwardingStatusProperty = PortForwardingStatusProperty()
  /**
   * Backs the editable remote-port text box built in asLineInTable and supplies the remote value
   * for direct-port URL links.
   */
  internal val remotePortValueProperty: Property<String> = Property("") // User configurable
  /**
   * Backs the local-port text box shown while the status is Pending; updateRowAsExposed overwrites
   * it with the exposed URL.
   */
  @Nls
  internal val localPortValueProperty: Property<String> = Property("") // User configurable

  /**
   * Tool tip that describes some additional info about port or error.
   * Default value is "" (empty string).
   */
  val tooltipProperty: Property<String> = Property("")

  /**
   * Name of the port forwarding configuration or empty string if there's no name.
   * Default value is "" (empty string).
   */
  val nameProperty: IProperty<String> = Property("")

  /**
   * Controls if this row should be read-only or not.
   * Default value is FALSE.
   */
  val isReadOnlyProperty: IProperty<Boolean> = Property(false)

  /**
   * Describes something about forwarded port.
   * Default value is "" (empty string).
   */
  val descriptionProperty: IProperty<String> = Property("")

  /**
   * Supposed to represent target remote port, corresponding to [targetPortPrefix].
   */
  abstract val targetPortValueProperty: IProperty<String>

  /**
   * Supposed to represent name of target remote port.
   */
  abstract val targetPortPrefix: String

  /**
   * Supposed to represent name of counterpart remote port.
   */
  abstract val counterpartPortPrefix: String

  /**
   * Supposed to represent counterpart remote port, corresponding to [counterpartPortPrefix].
   */
  abstract val counterpartPortValueProperty: IProperty<String>

  /**
   * Forwarding at this particular row can be disabled in various cases.
   */
  abstract val isReadOnly: Boolean

  abstract val name: String

  /**
   * Port number of the forwarded remote port.
   */
  abstract val portToForwardOrNull: Int?

  /**
   * Port number of the server socket.
   */
  abstract val preferedServerSocketPortNumberOrNull: Int?

  /**
   * Implement the method to react on [reset] operation.
   */
  abstract fun onReset(forwardedPort: ForwardedPort)

  /**
   * Written by the validation of both the remote text box and the pending local text box, so the
   * result checked most recently decides the flag.
   */
  private val myHasError: IOptProperty<Boolean> = OptProperty(false)

  /** Holds the name and description listeners that write to the port that [reset] copied last. */
  private var forwardedPortLifetime: LifetimeDefinition = lifetime.createNested()

  /**
   * Gives access to the flag that represents one or more errors.
   * @see [ValidationCheckResult.states]
   */
  val hasError: IOptPropertyView<Boolean>
    get() = myHasError

  /**
   * reset runs only when the previous value was a port; the first notification and a change away
   * from null do not call reset here.
   */
  init {
    forwardedPortProperty.adviseWithPrev(lifetime) { prev, _ ->
        if (prev.asNullable != null) {
          reset()
        }
    }
  }

  /**
   * Copies the current forwarded port into the row properties, then calls [onReset].
   * Does nothing while [forwardedPortProperty] holds no port.
   */
  fun reset() {
    // With a null port, nothing is reset and the current write-back listeners stay alive.
    forwardedPortProperty.value?.let {
      // Terminating must come before the update calls, because they attach their listeners to the
      // new lifetime.
      forwardedPortLifetime.terminate()
      forwardedPortLifetime = lifetime.createNested()
      updateTargetPortValueProperty(it)
      updateNameProperty(it)
      updateDescriptionProperty(it)
      // onReset runs last, so subclasses see the properties already filled from the new port.
      onReset(it)
    }
  }

  /**
   * Various port forwarding feature might use the different set of [PortForwardingBackendControlCenterColumns]
   */
  fun asLineInTable(lifetime: Lifetime, columns: Set<PortForwardingBackendControlCenterColumns>?): List<BeControl> {
    // Status
    val statusIcon: BeIcon = icon(lifetime, statusProperty.icon)
    // Binds the status icon's tooltip to tooltipProperty for the lifetime passed in, so later
    // tooltip updates show on the icon.
    statusIcon.run { tooltipProperty.flowInto(lifetime, statusIcon.tooltip) }

    // Name
    val nameTextBox: BeTextBox = textBox(nameProperty, lifetime)

    // region Target/Counterpart port prefix text
    val targetPortPrefixText: BeControl = richText(
      targetPortPrefix
        .lowercase().run { replaceFirstChar { it.titlecaseChar() } }
        .toRichText(attr = SimpleTextAttributes.GRAY_ATTRIBUTES)
    ).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))

    // Unlike the target prefix, this one stays fully lowercase because it appears after the arrow
    // in the middle of the row.
    val counterPortPrefixText: BeControl = richText(
      counterpartPortPrefix
        .lowercase()
        .toRichText(attr = SimpleTextAttributes.GRAY_ATTRIBUTES)
    ).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
    // endregion

    // region Counterpart port and its URL
    val arrowSymbol: BeRichText = richText("".toRichText(attr = SimpleTextAttributes.GRAY_ATTRIBUTES))

    // Bound to remotePortValueProperty rather than targetPortValueProperty, and checked by
    // remotePortTextBoxValidator.
    val targetPortValueTextBox = createRemotePortTextBox(lifetime, remotePortValueProperty)
    // Building the grid registers the status, port and read-only listeners; from then on they
    // manage the grid's content.
    val counterpartPortValueGrid: BeGrid = createLocalPortWithUrl(lifetime, targetPortValueTextBox, nameTextBox)

    // Subclasses decide which of the two controls goes in the target column and which in the
    // counterpart column.
    val targetPortControl = getTargetPortControl(counterpartPortValueGrid, targetPortValueTextBox)
    val counterpartPortText = getCounterpartPortControl(counterpartPortValueGrid, targetPortValueTextBox)
    // endregion

    return columns?.map {
        when (it) {
          PortForwardingBackendControlCenterColumns.STATUS -> statusIcon
          PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT -> targetPortPrefixText
          PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE -> targetPortControl
          PortForwardingBackendControlCenterColumns.ARROW_TEXT -> arrowSymbol
          PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT -> counterPortPrefixText
          PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE -> counterpartPortText
          PortForwardingBackendControlCenterColumns.NAME -> nameTextBox
        }
      } ?: emptyList()
  }

  /**
   * Represent target port value to the user of UI.
   */
  abstract fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

  /**
   * Represent counterpart port value to the user of UI.
   */
  abstract fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

  /**
   * Updates the status and, once a port is assigned, the counterpart port value from the server socket state.
   */
  fun updateStateDependentData(newState: ServerSocketPortState) {
    // Only Assigned touches the counterpart value; FailedToAssign and NotAssigned leave its
    // previous text in place.
    val result = when (newState) {
      is ServerSocketPortState.Assigned -> {
        // Written before the status is set, so the reset and rebuild triggered by the status
        // change already see the new port.
        counterpartPortValueProperty.set(newState.port.toString())
        PortForwardingStatus.Success
      }
      is ServerSocketPortState.FailedToAssign -> PortForwardingStatus.Error(newState.reason)
      is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
    }

    // Fires the status listener in createLocalPortWithUrl.
    statusProperty.status.set(result)
  }

  private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
    // The target port number is stored as its decimal text.
    targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
  }

  private fun updateNameProperty(forwardedPort: ForwardedPort) {
    // A port with no name shows an empty name.
    nameProperty.set(forwardedPort.presentation.name ?: "")
    // Edits to the row's name are written back to the port's presentation until the next reset
    // ends forwardedPortLifetime.
    nameProperty.advise(forwardedPortLifetime) { forwardedPort.presentation.name = it }
  }

  private fun updateDescriptionProperty(forwardedPort: ForwardedPort) {
    descriptionProperty.set(forwardedPort.presentation.description ?: "")
    // Description edits are written back to the port's presentation in the same way, and they stop
    // at the same point.
    descriptionProperty.advise(forwardedPortLifetime) { forwardedPort.presentation.description = it }
  }

  /**
   * Keeps [portToUpdateProperty] in sync with [sourcePortProperty]:
   * it receives the source value when that value is a valid port number, otherwise an empty string.
   */
  protected fun advisePortValueUpdate(lifetime: Lifetime, sourcePortProperty: IProperty<String>, portToUpdateProperty: IProperty<String>) {
    // For example, "8080" is copied unchanged if it lies in validPortsRange, while "abc" or an
    // out-of-range number clears the target to "".
    sourcePortProperty.advise(lifetime) {
      val port = it.toIntOrNull()
      portToUpdateProperty.set(if (port != null && isPortNumberValid(port)) it else "")
    }
  }

  /**
   * Returns the parsed port only when the text is an integer in validPortsRange, otherwise null;
   * each step logs the decoded label together with the value involved.
   */
  protected fun getValidPortNumberOrNull(portString: String): Int? {
    // One seed serves every decryptString call in this method, so only the first two arguments
    // differ from call to call.
    val seed = 60159067496507L.toInt()
    val port = portString.toIntOrNull()
    LOG.debug { decryptString(-539353050 - (-10047).toChar().code, -539353050 - (-20752).toChar().code, seed) + port }
    return if (port == null) {
      LOG.debug { decryptString(-539353050 - (-10044).toChar().code, -539484120 + (-6119).toChar().code, seed) + portString }
      null
    }
    else {
      val isValid = isPortNumberValid(port)
      LOG.debug {
        decryptString(-539353050 - (-10045).toChar().code, 539353050 + (-24012).toChar().code, seed) + portString +
        decryptString(-539353050 - (-10042).toChar().code, 539353050 + (-16543).toChar().code, seed) + isValid
      }
      if (isValid) {
        LOG.debug { decryptString(-539353050 - (-10043).toChar().code, 539484120 - (-5732).toChar().code, seed) + port }
        port
      }
      else {
        null
      }
    }
  }

  /**
   * Represent this row as something to open the url in browser
   */
  private fun createLocalUrlLink(lifetime: Lifetime, forwardedPort: ForwardedPort, localPortValue: String, remotePortValue: String): BeLink {
    // Per-client reversed ports open their URL through a call to the client; all other ports get a
    // link whose target is built locally from the remote port.
    return if (forwardedPort.configuration.isPerClientReversedForwardedPort()) {
      createReversePortLocalUrlLink(lifetime, localPortValue)
    } else {
      createDirectPortLocalUrlLink(lifetime, localPortValue, remotePortValue)
    }
  }

  private fun createDirectPortLocalUrlLink(lifetime: Lifetime, localPortValue: String, remotePortValue: String): BeLink {
    // The link shows the local port value but points to a decoded prefix followed by the remote
    // port value.
    return link(localPortValue, lifetime,
                decryptString(105249210 - (-10527).toChar().code, -105249210 + (-21620).toChar().code,
                              51028611646876L.toInt()) + remotePortValue)
  }

  private fun createReversePortLocalUrlLink(lifetime: Lifetime, localPortValue: String): BeLink {
    // On each click, the decoded prefix plus the local port is fired through the controller
    // session's port forwarding model, so that session must be available when the link is clicked.
    return link(localPortValue, lifetime) {
      application.controllerSession.protocol.portForwardingModel.openUrlInBrowser.fire(
        decryptString(2116387290 - (-3760).toChar().code, 2116387290 - (-23222).toChar().code,
                      81898552752068L.toInt()) + localPortValue)
    }
  }

  private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
    // Every validation result updates myHasError, so the flag is true whenever the remote box
    // fails validation.
    return textBox(portProperty, lifetime).withValidationRule(lifetime, remotePortTextBoxValidator).apply {
      validationResult.advise(lifetime) { myHasError.set(it.state != ValidationStates.validationPassed) }
    }
  }

  /**
   * Represent multiple controls as one. It is either link to URL or text box with warning sign.
   */
  protected fun createLocalPortWithUrl(lifetime: Lifetime, remotePortValueTextBox: BeTextBox, nameTextBox: BeTextBox): BeGrid {
    // Starts empty; the listeners below replace its element with setElement.
    val localPortWithUrlGrid = horizontalGrid {}

    // On each status change, the row's properties are first reloaded from the current port, and
    // then the cell is rebuilt for the new status.
    statusProperty.status.advise(lifetime) { status ->
      reset()
      updatePortStatus(status, remotePortValueTextBox, localPortWithUrlGrid)
    }

    // Show URL to the exposed port.
    forwardedPortProperty.advise(lifetime) {
      if (it != null && it.configuration.isExposedPort()) {
        // The cast depends on isExposedPort holding only for UrlExposure configurations; any other
        // configuration would throw ClassCastException here.
        updateRowAsExposed(it.configuration as PortConfiguration.UrlExposure, remotePortValueTextBox, localPortWithUrlGrid)
      }
      else {
        // A non-exposed or null port rebuilds the cell from the current status, so the cell
        // follows port changes too.
        updatePortStatus(statusProperty.status.value, remotePortValueTextBox, localPortWithUrlGrid)
      }
    }

    // Runs each time the flag turns true; a later status or port change can replace the grid
    // element again.
    isReadOnlyProperty.whenTrue(lifetime) { updateRowAsReadonly(remotePortValueTextBox, localPortWithUrlGrid, nameTextBox) }

    return localPortWithUrlGrid
  }

  /**
   * Text that is not an integer gives a backend bundle message. An integer outside validPortsRange
   * gives a platform bundle message built from the port and the range text. Anything else passes
   * without a message.
   */
  protected fun validatePortString(portString: String): ValidationCheckResult {
    val seed = 136167715617999L.toInt()
    val port = portString.toIntOrNull()
    return if (port == null) {
      ValidationCheckResult(SplitBackendBundle.message(decryptString(72481710 - 8224, -72481710 - -3909, seed)),
                            states = ValidationStates.validationError)
    }
    else if (!isPortNumberValid(port)) {
      ValidationCheckResult(PlatformSplitBundle.message(decryptString(72481710 - 8223, -72481710 - -2575, seed), port,
                                                        PortForwardingConfiguration.validPortsRange.toString()),
                            states = ValidationStates.validationError)
    }
    else {
      ValidationCheckResult(states = ValidationStates.validationPassed)
    }
  }

  /**
   * Validator for user typing a port on the local machine:
   * * If a port string is blank -> return with validationPassed
   * * If a port fails [validatePortString] -> return its result
   * * If a port is not a number -> return with validationError
   * * If a port is already forwarded on the FRONTEND -> return with validationError
   */
  open val localPortTextBoxValidator: (String) -> ValidationCheckResult
    get() = validator@{ portString ->
      val seed = 80740349942303L.toInt()
      // Blank text, whether empty or whitespace, passes, so the local field may stay empty.
      if (portString.isBlank()) {
        return@validator ValidationCheckResult(states = ValidationStates.validationPassed)
      }

      validatePortString(portString).also {
        if (it.states != ValidationStates.validationPassed) {
          return@validator it
        }
      }

      val port = portString.toIntOrNull()
      if (port == null) {
        return@validator ValidationCheckResult(
          SplitBackendBundle.message(decryptString(-740283360 + (-11957).toChar().code, -740283360 + (-16205).toChar().code, seed)),
          states = ValidationStates.validationError)
      }
      // Checks the current per-client port list for this port on the frontend side.
      if (isFrontendPortAlreadyForwarded(port)) {
        return@validator ValidationCheckResult(
          SplitBackendBundle.message(decryptString(-740283360 + (-11960).toChar().code, -740283360 + (-17216).toChar().code, seed)),
          states = ValidationStates.validationError)
      }

      ValidationCheckResult(states = ValidationStates.validationPassed)
    }

  /**
   * Validates port string that was typed by the user.
   *  Checks:
   *  1) If a port string is not a number -> return with validationError
   *  2) If a port is not in correct range -> return with validationError
   *  3) If a port is already forwarded on the BACKEND -> return with validationError
   */
  open val remotePortTextBoxValidator: (String) -> ValidationCheckResult
    get() = validator@{ portString ->
      val seed = 25082982591304L.toInt()
      validatePortString(portString).also {
        if (it.states != ValidationStates.validationPassed) {
          return@validator it
        }
      }

      // toInt cannot throw here, because validatePortString passes only text that parses as an
      // integer.
      val port = portString.toInt()
      // Rejects a port that the per-client manager already forwards on the backend side.
      if (isBackendPortAlreadyForwarded(port)) {
        return@validator ValidationCheckResult(
          SplitBackendBundle.message(decryptString(373549500 + 8834, 373549500 + 12630, seed)),
          states = ValidationStates.validationError)
      }

      ValidationCheckResult(states = ValidationStates.validationPassed)
    }

  private fun isBackendPortAlreadyForwarded(port: Int): Boolean {
    // Reads the controller session's current port list on every call, so the check reflects ports
    // added since the row was built.
    val ports = PerClientPortForwardingManager.getInstance(application.controllerSession).ports
    return ForwardedPortsFilter.filterBackendForwardedPorts(ports, port).isNotEmpty()
  }

  private fun isFrontendPortAlreadyForwarded(port: Int): Boolean {
    // Same lookup as the backend check, but filtered for frontend-forwarded ports.
    val ports = PerClientPortForwardingManager.getInstance(application.controllerSession).ports
    return ForwardedPortsFilter.filterFrontendForwardedPorts(ports, port).isNotEmpty()
  }

  private fun updatePortStatus(status: PortForwardingStatus, remotePortValueTextBox: BeTextBox,
                               localPortWithUrlGrid: BeGrid) {
    // These defaults stay in place when the status is Success but no port is set.
    var icon: Icon = AllIcons.General.BalloonError
    var tooltipText: String = errorTooltipMessage

    val forwardedPort = forwardedPortProperty.value
    val localPortValue = localPortValueProperty.value
    val remotePortValue = remotePortValueProperty.value

    when (status) {
      is PortForwardingStatus.Success -> {
        // The remote port becomes read-only once forwarding has succeeded.
        remotePortValueTextBox.enabled.set(false)
        if (forwardedPort != null) {
          // The link is built from the local and remote values at the moment of this call.
          localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, forwardedPort, localPortValue, remotePortValue))
          // The port's own presentation icon and tooltip take priority over the default success
          // ones.
          icon = forwardedPort.presentation.icon ?: forwardedIcon
          tooltipText = forwardedPort.presentation.tooltip ?: forwardedStateTooltipMessage
        }
      }
      is PortForwardingStatus.Pending -> {
        icon = status.defaultIcon
        // The Pending status supplies the message, which may depend on the forwarded port even
        // when it is null.
        tooltipText = status.getMessage(forwardedPort)

        localPortWithUrlGrid.setElement(
          textBox(localPortValueProperty, lifetime).withValidationRule(lifetime, localPortTextBoxValidator).apply {
            validationResult.advise(lifetime) { myHasError.set(it.state != ValidationStates.validationPassed) }
          }
        )
      }
      is PortForwardingStatus.Error -> {
        icon = errorIcon
        tooltipText = status.reason
        // The failure reason appears both as the cell label and as the tooltip.
        localPortWithUrlGrid.setElement(label(tooltipText))
      }
    }

    // Because asLineInTable bound tooltipProperty to the status icon, this also updates the icon's
    // tooltip.
    tooltipProperty.set(tooltipText)
    statusProperty.icon.set(icon)
  }

  private fun updateRowAsReadonly(
    remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid,
    nameTextBox: BeTextBox,
  ) {
    // Replaces any status tooltip with the read-only text.
    tooltipProperty.set(readOnlyTooltipText)
    forwardedPortProperty.value?.let {
      // The cell becomes a URL link only when a port is set; otherwise the current element stays
      // in place but is disabled below.
      localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, it, localPortValueProperty.value, remotePortValueProperty.value))
    }
    remotePortValueTextBox.enabled.set(false)
    localPortWithUrlGrid.enabled.set(false)
    nameTextBox.enabled.set(false)
  }

  private fun updateRowAsExposed(portConfiguration: PortConfiguration.UrlExposure, remotePortValueTextBox: BeTextBox,
                                 localPortUrlGrid: BeGrid) {
    // The exposed URL serves both as the link text and as the link target.
    localPortValueProperty.set(portConfiguration.exposedUrl)
    localPortUrlGrid.setElement(link(localPortValueProperty.value, lifetime, portConfiguration.exposedUrl))
    remotePortValueTextBox.enabled.set(false)
    localPortUrlGrid.enabled.set(false)
  }
}
