/*
 * Runs a self-rescheduling watchdog over a LuxComponentAdapter's window. Each tick compares the
 * time since the last notifyFlush call with a configured interval. If the adapter is bound and
 * holds collected draw operations, the window counts as stalled. The tick then reads the window's
 * repaint buffering state reflectively and, depending on companion flags, logs a report, repairs
 * buffering settings and forces adapter.flush(). Settings are read once when the companion
 * initializes, and names and messages come from a packed table decoded lazily by decryptString.
 */
package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.time.Instant
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

class LuxFlushAwareAlarm(
    private val adapter: LuxComponentAdapter,
) : Alarm(adapter.disposable) {

    /**
     * Starts at construction time, so the first inspect run measures from creation until
     * notifyFlush is first called; this initializer runs before the init block schedules anything.
     */
    private var lastFlushTime: Instant = Instant.now();

    /**
     * Called by the flush path to reset the stall clock; any call within flushAwareIntervalMs of
     * the next tick keeps that tick from acting.
     */
    fun notifyFlush() {
        lastFlushTime = Instant.now();
    }

    /**
     * One watchdog tick: it checks for a stall, may act on it, then reschedules itself unless the
     * alarm is disposed, so the check repeats every flushAwareIntervalMs whether or not it acted.
     */
    private fun inspect() {
        val callKey = 128103455338971L
        val now = Instant.now()
        // Milliseconds since the last flush; for example, a flush 350 ms ago gives diff 350.
        val diff = now.toEpochMilli() - lastFlushTime.toEpochMilli()
        val operationsCount = adapter.drawOperationsCollected()

        // Acts only when all three hold. With the default interval of 100, diff 350 and 5 pending
        // operations it acts, while 0 pending operations or diff 80 skips straight to
        // rescheduling.
        val shouldHandle = adapter.isBound() && (operationsCount > 0) && (diff > flushAwareIntervalMs)

        if (shouldHandle) {
            val window = adapter.getWindow()
            // The window must be a RootPaneContainer, or this cast throws and the tick ends before
            // rescheduling; rootPane may still be null and is handled below.
            val rootPane = (window as RootPaneContainer).rootPane
            // The !! throws if RepaintManager returns no manager for this window.
            val repaintManager = RepaintManager.currentManager(window)!!

            // Looks up a member of the RepaintManager's runtime class by a name decoded from the
            // table; a missing member makes the !! two lines down throw.
            val bufferManagerPropertyName = decryptString(-1760794380 - -12613, -1760794380 - -14557, callKey.toInt())
            val bufferManagerProperty = repaintManager::class.memberProperties
                .firstOrNull { it.name == bufferManagerPropertyName } as? KProperty1<Any, *>
            bufferManagerProperty?.isAccessible = true
            val bufferManager = bufferManagerProperty?.get(repaintManager)!!
            val bufferManagerName = bufferManager::class.java.name.split("").last()

            val bufferStrategyValue = window.bufferStrategy

            // Captured before any recovery step so the report and the vsync check below both see
            // the value from before the change.
            val isVsyncRequestedValue: Boolean = SwingUtilities3.isVsyncRequested(window)

            // Resolves to null when rootPane is null, the named member is absent, or its value is
            // not a Boolean; the later check compares with false, so null skips that recovery
            // step.
            val useDoubleBuffer = rootPane?.let { pane ->
                val useDoubleBufferPropertyName = decryptString(-1760794380 - -12619, -1760794380 - -22390, callKey.toInt())
                val useDoubleBufferProperty = pane::class.memberProperties
                    .firstOrNull { it.name == useDoubleBufferPropertyName } as? KProperty1<Any, *>
                useDoubleBufferProperty?.isAccessible = true
                useDoubleBufferProperty?.get(pane) as? Boolean
            }

            if (flushAwareInformEnabled) {
                // The force-flush fragment appears in the report only when forced flushing is
                // enabled; otherwise an empty string keeps the concatenation unchanged.
                val actionForceFlush = if (flushAwareForceFlush) {
                    decryptString(-1760794380 - -12618, -1760794380 - -24074, callKey.toInt())
                } else {
                    ""
                }
                // Decoded text fragments alternate with the measured values (diff, operation
                // count, force-flush note, buffer manager name, buffer strategy, vsync flag,
                // double-buffer flag); trimIndent removes the common leading indentation of the
                // joined text.
                val flushReport = (decryptString(-1760794380 - -12617, -1760794380 - -25261, callKey.toInt()) + diff +
                        decryptString(-1760794380 - -12616, 1760794380 - 13467, callKey.toInt()) + operationsCount +
                        decryptString(-1760794380 - -12607, -1760794380 - -34152, callKey.toInt()) + actionForceFlush +
                        decryptString(-1760794380 - -12606, -1760794380 - -12946, callKey.toInt()) + bufferManagerName +
                        decryptString(-1760794380 - -12605, -1760794380 - -33390, callKey.toInt()) + bufferStrategyValue +
                        decryptString(-1760794380 - -12604, -1760794380 - -17827, callKey.toInt()) + isVsyncRequestedValue +
                        decryptString(-1760794380 - -12611, 1760794380 - 30361, callKey.toInt()) + useDoubleBuffer +
                        decryptString(-1760794380 - -12610, 1760794380 - 20507, callKey.toInt())).trimIndent()
                logger.warn(flushReport)
            }

            // Each recovery step logs a check message and, only if the captured value shows the
            // problem, logs a second message and applies a change.
            if (flushAwareAutoRecovery) {
                logger.info(decryptString(-1760794380 - -12609, -1760794380 - -33525, callKey.toInt()))

                logger.info(decryptString(-1760794380 - -12608, 1760794380 - 13034, callKey.toInt()))
                // The buffer manager is replaced only when its captured name differs from the
                // decoded expected name.
                if (bufferManagerName != decryptString(-1760794380 - -12599, 1760794380 - 28141, callKey.toInt())) {
                    logger.info(decryptString(-1760794380 - -12598, -1760794380 - -19291, callKey.toInt()))
                    val bufferManagerClass =
                        Class.forName(decryptString(-1760794380 - -12597, 1760794380 - 29779, callKey.toInt()))
                    val ctor = bufferManagerClass.getDeclaredConstructor()
                    // Two resolved methods run against the constructor object: the first takes the
                    // single argument true, and the second, with no arguments, yields the object
                    // stored into the repaint manager below.
                    invokeUnwrapped(
                        ReflectiveCalls.resolveMethod(3692309824594624212L, callKey),
                        ctor,
                        ReflectiveCalls.packArguments(true)
                    )

                    val pageFlipping = invokeUnwrapped(
                        ReflectiveCalls.resolveMethod(3715985882400668943L, callKey),
                        ctor,
                        ReflectiveCalls.packArguments()
                    )

                    // setField writes the object into a RepaintManager field named by the decoded
                    // string, so later repaints through this manager use it.
                    setField(repaintManager, decryptString(-1760794380 - -12596, -1760794380 - -25732, callKey.toInt()), pageFlipping)
                }

                logger.info(decryptString(-1760794380 - -12603, -1760794380 - -23623, callKey.toInt()))
                // A null strategy means the window has none yet; createBufferStrategy(2) asks AWT
                // for a two-buffer strategy.
                if (bufferStrategyValue == null) {
                    logger.info(decryptString(-1760794380 - -12602, 1760794380 - 8445, callKey.toInt()))
                    window.createBufferStrategy(2)
                }

                logger.info(decryptString(-1760794380 - -12601, 1760794380 - 31410, callKey.toInt()))
                // Compared with false explicitly, so only a captured false leads to requesting
                // vsync on the window.
                if (isVsyncRequestedValue == false) {
                    logger.info(decryptString(-1760794380 - -12600, 1760794380 - 29083, callKey.toInt()))
                    SwingUtilities3.setVsyncRequested(window, true)
                }

                logger.info(decryptString(-1760794380 - -12591, -1760794380 - -15136, callKey.toInt()))
                // Only a known false changes the flag; a null from the lookup above leaves the
                // root pane untouched.
                if (useDoubleBuffer == false) {
                    logger.info(decryptString(-1760794380 - -12590, 1760794380 - 32405, callKey.toInt()))
                    setField(rootPane, decryptString(-1760794380 - -12589, 1760794380 - 20502, callKey.toInt()), true)
                }
            }

            // Runs after logging and recovery, so a forced flush uses the repaired buffering
            // settings.
            if (flushAwareForceFlush) {
                adapter.flush()
            }
        }

        // Stops the repeat once the alarm is disposed with the adapter's disposable; without this
        // check addRequest would run on a disposed alarm.
        if (isDisposed) return
        schedule(flushAwareIntervalMs)
    }

    private fun schedule(delayMillis: Int) {
        // ModalityState.any() lets the request run even while a modal dialog is showing, so a
        // stall under a modal window is still checked.
        addRequest(::inspect, delayMillis, ModalityState.any())
    }

    init {
        // The first tick waits flushAwareFirstFlushDelayMs (default 2000), and later ticks use
        // flushAwareIntervalMs. When either condition is false, nothing is ever scheduled and the
        // alarm stays idle.
        if (isGuardActive() && flushAwareEnabled) {
            schedule(flushAwareFirstFlushDelayMs)
        }
    }

    companion object {
        /**
         * Forty slots are filled by two unpack passes, and the second pass starts at the slot
         * count returned by the first, so the two packed strings occupy consecutive slots.
         */
        private val encodedStrings: Array<String?> = arrayOfNulls<String>(40).also { pool ->
            val count = unpackStrings("", 7, 51, pool, 0)
            unpackStrings("", 25, 18, pool, count)
        }
        /**
         * Decoded strings are cached by slot index. Any index decryptString computes must fall
         * below 40, or the array access throws.
         */
        private val decodedStrings = arrayOfNulls<String>(40)

        private val FLUSH_AWARE_ENABLED_KEY = decryptString(451649297, -451669395, 44912021353683L.toInt())
        private val FLUSH_AWARE_INFORM_KEY = decryptString(451649296, -451671025, 44912021353683L.toInt())
        private val FLUSH_AWARE_INTERVAL_KEY = decryptString(451649303, -451663616, 44912021353683L.toInt())
        private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY = decryptString(451649302, 451656358, 44912021353683L.toInt())
        private val FLUSH_AWARE_FORCE_FLUSH_KEY = decryptString(451649301, -451667561, 44912021353683L.toInt())
        private val FLUSH_AWARE_AUTO_RECOVERY = decryptString(451649300, 451645933, 44912021353683L.toInt())

        /**
         * Flags are read once at class initialization; changing a setting later does not affect
         * existing or new alarms.
         */
        private val flushAwareEnabled =
            readFlag(decryptString(451667220 - 17900, -451667220 - 3286, 44912021353683L.toInt()))
        private val flushAwareInformEnabled =
            readFlag(decryptString(451667220 - 17893, 451667220 - 8364, 44912021353683L.toInt()))
        /**
         * Falls back to 100 ms when the setting is missing or not an integer.
         */
        private val flushAwareIntervalMs =
            readInt(decryptString(451667220 - 17894, 451667220 - 2872, 44912021353683L.toInt()), 100)
        private val flushAwareFirstFlushDelayMs =
            readInt(decryptString(451667220 - 17895, -451667220 - -5972, 44912021353683L.toInt()), 2000)
        private val flushAwareForceFlush =
            readFlag(decryptString(451667220 - 17896, 451667220 - 12267, 44912021353683L.toInt()))
        private val flushAwareAutoRecovery =
            readFlag(decryptString(451667220 - 17921, -451667220 - -467, 44912021353683L.toInt()))

        private val logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)

        /**
         * Invokes a resolved method with a null target, so the call is static. A result that is
         * not a String makes the cast throw ClassCastException.
         */
        private fun readSetting(key: String): String? {
            return invokeUnwrapped(
                ReflectiveCalls.resolveMethod(3952112965814814465L, 44912021353683L),
                null,
                ReflectiveCalls.packArguments(key)
            ) as String?
        }

        private fun readFlag(key: String): Boolean {
            // A missing setting counts as enabled. A present value is true only for "true" in any
            // letter case, so "yes" or "1" read as false.
            val raw = readSetting(key) ?: return true
            return raw.toBoolean()
        }

        private fun readInt(key: String, default: Int): Int {
            // Both a missing and an unparsable value yield the default; for example, "250" gives
            // 250, while "abc" or "" gives default.
            val raw = readSetting(key) ?: return default
            return raw.toIntOrNull() ?: default
        }

        // Rethrows the exception raised by the invoked target instead of its reflective wrapper.
        private fun invokeUnwrapped(method: Method, target: Any?, arguments: Array<out Any?>): Any? {
            try {
                return method.invoke(target, *arguments)
            } catch (e: InvocationTargetException) {
                // Any other reflective failure, such as IllegalAccessException, propagates
                // unchanged.
                throw e.targetException
            }
        }

        // Splits a length-prefixed packed string into XOR-masked entries; returns the next free slot.
        private fun unpackStrings(packed: String, firstLength: Int, seed: Int, into: Array<String?>, start: Int): Int {
            // The count starts at the caller's slot, so entries land from start onward; the final
            // count is returned for chaining.
            var count = start
            var length = firstLength
            var position = 0
            while (true) {
                // The first entry's length comes from firstLength, and each later entry's length
                // is the character code just before it.
                val chars = packed.substring(position, position + length).toCharArray()
                var i = 0
                do {
                    // The mask cycles with period 7 over the entry's positions; for example,
                    // position 9 gives 9 % 7 = 2, so mask 16, and that character is XORed with
                    // seed xor 16.
                    val mask = when (i % 7) {
                        0 -> 63
                        1 -> 10
                        2 -> 16
                        3 -> 112
                        4 -> 2
                        5 -> 92
                        else -> 35
                    }
                    chars[i] = (chars[i].code xor (seed xor mask)).toChar()
                    i++
                } while (i < chars.size)
                // Entries are stored in order; interning makes equal strings share one instance.
                into[count++] = String(chars).intern()
                position += length
                // Ends once the position reaches the end of the packed text; otherwise the next
                // character is read as the following entry's length.
                if (position >= packed.length) return count
                length = packed[position].code
                position++
            }
        }

        // Decodes (and caches) the table entry selected by slot and seed.
        private fun decryptString(slot: Int, key: Int, seed: Int): String {
            // Only the low 16 bits form the slot index, after mixing slot and seed with a fixed
            // constant.
            val index = (slot xor seed xor 0xffffabe0.toInt()) and 0xffff
            // The first request for a slot decodes it, and later requests return the cached string
            // without decoding again.
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The low byte of the first encoded character selects a shift from a fixed
                // 256-entry table; this shift offsets both key streams.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 50
                    1 -> 99
                    2 -> 31
                    3 -> 112
                    4 -> 102
                    5 -> 243
                    6 -> 130
                    7 -> 151
                    8 -> 122
                    9 -> 53
                    10 -> 196
                    11 -> 172
                    12 -> 197
                    13 -> 80
                    14 -> 49
                    15 -> 76
                    16 -> 110
                    17 -> 201
                    18 -> 171
                    19 -> 164
                    20 -> 46
                    21 -> 134
                    22 -> 154
                    23 -> 64
                    24 -> 104
                    25 -> 36
                    26 -> 26
                    27 -> 152
                    28 -> 13
                    29 -> 162
                    30 -> 58
                    31 -> 107
                    32 -> 233
                    33 -> 240
                    34 -> 209
                    35 -> 98
                    36 -> 157
                    37 -> 145
                    38 -> 18
                    39 -> 135
                    40 -> 223
                    41 -> 128
                    42 -> 139
                    43 -> 185
                    44 -> 30
                    45 -> 229
                    46 -> 47
                    47 -> 54
                    48 -> 35
                    49 -> 245
                    50 -> 244
                    51 -> 129
                    52 -> 22
                    53 -> 79
                    54 -> 27
                    55 -> 91
                    56 -> 116
                    57 -> 16
                    58 -> 132
                    59 -> 32
                    60 -> 180
                    61 -> 100
                    62 -> 65
                    63 -> 133
                    64 -> 174
                    65 -> 114
                    66 -> 206
                    67 -> 218
                    68 -> 78
                    69 -> 138
                    70 -> 212
                    71 -> 60
                    72 -> 184
                    73 -> 123
                    74 -> 57
                    75 -> 143
                    76 -> 183
                    77 -> 120
                    78 -> 108
                    79 -> 219
                    80 -> 111
                    81 -> 147
                    82 -> 166
                    83 -> 7
                    84 -> 253
                    85 -> 10
                    86 -> 77
                    87 -> 142
                    88 -> 159
                    89 -> 55
                    90 -> 226
                    91 -> 67
                    92 -> 92
                    93 -> 181
                    94 -> 213
                    95 -> 39
                    96 -> 74
                    97 -> 83
                    98 -> 11
                    99 -> 141
                    100 -> 149
                    101 -> 19
                    102 -> 33
                    103 -> 8
                    104 -> 237
                    105 -> 86
                    106 -> 42
                    107 -> 165
                    108 -> 199
                    109 -> 217
                    110 -> 82
                    111 -> 21
                    112 -> 4
                    113 -> 85
                    114 -> 216
                    115 -> 210
                    116 -> 12
                    117 -> 14
                    118 -> 230
                    119 -> 198
                    120 -> 125
                    121 -> 251
                    122 -> 45
                    123 -> 56
                    124 -> 186
                    125 -> 51
                    126 -> 238
                    127 -> 194
                    128 -> 190
                    129 -> 232
                    130 -> 192
                    131 -> 182
                    132 -> 224
                    133 -> 200
                    134 -> 146
                    135 -> 20
                    136 -> 90
                    137 -> 124
                    138 -> 88
                    139 -> 44
                    140 -> 5
                    141 -> 40
                    142 -> 94
                    143 -> 187
                    144 -> 69
                    145 -> 1
                    146 -> 252
                    147 -> 137
                    148 -> 15
                    149 -> 72
                    150 -> 41
                    151 -> 195
                    152 -> 101
                    153 -> 178
                    154 -> 254
                    155 -> 246
                    156 -> 249
                    157 -> 119
                    158 -> 71
                    159 -> 34
                    160 -> 25
                    161 -> 170
                    162 -> 127
                    163 -> 255
                    164 -> 241
                    165 -> 168
                    166 -> 93
                    167 -> 109
                    168 -> 236
                    169 -> 87
                    170 -> 84
                    171 -> 106
                    172 -> 2
                    173 -> 52
                    174 -> 231
                    175 -> 189
                    176 -> 153
                    177 -> 227
                    178 -> 23
                    179 -> 177
                    180 -> 28
                    181 -> 150
                    182 -> 96
                    183 -> 61
                    184 -> 215
                    185 -> 17
                    186 -> 193
                    187 -> 59
                    188 -> 225
                    189 -> 140
                    190 -> 242
                    191 -> 211
                    192 -> 220
                    193 -> 43
                    194 -> 250
                    195 -> 169
                    196 -> 103
                    197 -> 208
                    198 -> 173
                    199 -> 118
                    200 -> 144
                    201 -> 24
                    202 -> 70
                    203 -> 207
                    204 -> 68
                    205 -> 73
                    206 -> 235
                    207 -> 148
                    208 -> 247
                    209 -> 121
                    210 -> 160
                    211 -> 175
                    212 -> 221
                    213 -> 63
                    214 -> 191
                    215 -> 136
                    216 -> 29
                    217 -> 6
                    218 -> 37
                    219 -> 117
                    220 -> 204
                    221 -> 38
                    222 -> 126
                    223 -> 66
                    224 -> 228
                    225 -> 9
                    226 -> 156
                    227 -> 167
                    228 -> 105
                    229 -> 234
                    230 -> 188
                    231 -> 75
                    232 -> 248
                    233 -> 89
                    234 -> 202
                    235 -> 161
                    236 -> 62
                    237 -> 81
                    238 -> 95
                    239 -> 176
                    240 -> 3
                    241 -> 131
                    242 -> 113
                    243 -> 115
                    244 -> 179
                    245 -> 239
                    246 -> 222
                    247 -> 158
                    248 -> 48
                    249 -> 155
                    250 -> 205
                    251 -> 97
                    252 -> 203
                    253 -> 0
                    254 -> 163
                    else -> 214
                }
                // The key and seed are mixed once; the low byte seeds the even-position key, and
                // the next byte seeds the odd-position key.
                val mixed = key xor seed
                // Wraps into 0..255; for example, a low byte of 10 and a shift of 50 give -40,
                // then 216.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate running keys, so each character's result
                // depends on earlier characters of the same parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character is decoded, its key is rotated right by 3 within 8
                        // bits and XORed with the decoded character code. For example, a key of 1
                        // becomes 32 before the XOR.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interned before caching, so repeated lookups of one slot return the same
                // instance.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
