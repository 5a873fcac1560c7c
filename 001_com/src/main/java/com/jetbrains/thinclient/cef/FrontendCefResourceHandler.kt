/*
 * Serves one CEF resource request by forwarding it over the rd model and streaming the answer back
 * to the browser in chunks. processRequest starts the resourceRequest task and stores the returned
 * response model. CEF then calls getResponseHeaders, which copies status, headers, length and
 * redirect from that model. After that, readResponse repeatedly drains a ByteBuffer and asks for
 * the next chunk through nextDataChunk when the buffer is empty. The methods share responseModel,
 * buffer, eof and lifetime, so processRequest must succeed before the other two run, and cancel
 * stops every pending task.
 */
package com.jetbrains.thinclient.cef

import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefResourceRequest
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.string.printToString
import org.cef.callback.CefCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.nio.ByteBuffer
import kotlin.math.min

/**
 * One instance handles one request; browserId and requestId are used only in the log prefix, and
 * every task result is delivered on callbackScheduler.
 */
internal class FrontendCefResourceHandler(
    private val browserId: Int,
    private val model: RdCefBrowser,
    private val frame: RdCefFrame?,
    private val requestId: Long,
    private val callbackScheduler: IScheduler,
) : CefResourceHandler {
    /**
     * Every task started by this handler is bound to this lifetime, so terminating it in cancel
     * stops all of them together.
     */
    private val lifetime = LifetimeDefinition()
    /**
     * Set only when resourceRequest succeeds; if getResponseHeaders or readResponse reads it
     * before that, UninitializedPropertyAccessException is thrown.
     */
    private lateinit var responseModel: RdCefResponse
    /**
     * The registry value defaults to 16 and is limited to 1..1024, then multiplied by
     * FileUtilRt.KB, so the default gives 16 × 1024 = 16384 bytes.
     */
    private val packetSize: Int = Registry.intValue(
        decodeString(-1835991459, 1836008650, 39408783893156L.toInt()), 16, 1, 1024
    ) * FileUtilRt.KB
    /**
     * Flipping a fresh buffer sets its limit to 0, so the first readResponse sees nothing
     * remaining and fetches a chunk instead of returning zeros.
     */
    private val buffer = ByteBuffer.allocate(packetSize).apply {
        flip()
    }
    /**
     * Becomes true once a received chunk did not fill the buffer, which marks the end of the body.
     */
    private var eof = false

    /**
     * Returns true at once so CEF waits; the task result later resolves the request through
     * callback.Continue or callback.cancel.
     */
    override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
        log { decodeString(-452076838, -452072873, 66799174256177L.toInt()) + request }
        val requestModel = RdCefResourceRequest(
            request = request.toModel(),
            frame = frame,
        )

        // The handler runs on callbackScheduler, and it does not run if lifetime is terminated
        // first.
        model.resourceRequest.startAndAdviseOn(lifetime, callbackScheduler, requestModel) { result ->
            when (result) {
                is RdTaskResult.Cancelled<*> -> {
                    log { decodeString(716624796, -716619003, 109784375660405L.toInt()) }
                    callback.cancel()
                }

                is RdTaskResult.Fault<*> -> {
                    log { decodeString(-681282756, 681292411, 29041887555540L.toInt()) }
                    callback.cancel()
                }

                is RdTaskResult.Success<*> -> {
                    // A negative status from the other side means the request is cancelled rather
                    // than answered.
                    responseModel = result.value as RdCefResponse
                    log { decodeString(643439107, -643436403, 55702074312425L.toInt()) + responseModel.printToString() }

                    if (responseModel.status < 0) {
                        callback.cancel()
                    }
                    else {
                        callback.Continue()
                    }
                }
            }
        }

        return true
    }

    /**
     * Copies every response field from the stored responseModel; header names that appear more
     * than once keep only their last value, because associate overwrites earlier entries.
     */
    override fun getResponseHeaders(response: CefResponse, responseLengthRef: IntRef, redirectUrlRef: StringRef) {
        log { decodeString(1450586938, 1450600194, 125775272898516L.toInt()) }

        val backendResponse = responseModel
        // The numeric error code is converted to CEF's ErrorCode enum through findByCode.
        response.error = CefLoadHandler.ErrorCode.findByCode(backendResponse.errorCode)
        response.status = backendResponse.status
        response.statusText = backendResponse.statusText
        response.mimeType = backendResponse.mimeType
        response.setHeaderMap(backendResponse.headers.associate {
            it.name to it.value
        })

        // CEF receives the body length and any redirect URL through these out-parameters.
        responseLengthRef.set(backendResponse.length)
        redirectUrlRef.set(backendResponse.redirectUrl)
    }

    /**
     * Has three outcomes: it serves bytes already buffered, ends the body, or starts an
     * asynchronous fetch and returns true with zero bytes read.
     */
    override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
        val remaining = buffer.remaining()
        if (remaining > 0) {
            // Copies as much as both sides allow; for example, with 16384 bytes buffered, a
            // request for 1000 copies 1000 bytes and leaves 15384 for the next call.
            val size = min(bytesToRead, remaining)
            buffer.get(dataOut, 0, size)
            bytesRead.set(size)
            log {
                decodeString(1870424367, -1870420496, 5490838615490L.toInt()) + size +
                    decodeString(1870424366, 1870403131, 5490838615490L.toInt())
            }
            return true
        }

        // The buffer is drained; finish if the last chunk has already been received
        bytesRead.set(0)
        // Returning false with bytesRead set to 0 tells CEF the response body is complete.
        if (eof) {
            log { decodeString(878496935, -878484340, 53696559616068L.toInt()) }
            return false
        }

        // Wait for a new chunk of data
        buffer.clear()
        // The buffer was cleared just above, so position is 0 and limit equals capacity, which
        // makes it ready to receive the next chunk.
        log { decodeString(-1319958536, -1319950552, 112406564133658L.toInt()) }

        // Asks for at most the buffer capacity, which lets a full chunk fit exactly.
        responseModel.nextDataChunk.startAndAdviseOn(lifetime, callbackScheduler, buffer.capacity()) { result ->
            when (result) {
                is RdTaskResult.Cancelled<*> -> {
                    log { decodeString(-1329296005, 1329294547, 73485561155995L.toInt()) }
                    callback.cancel()
                }

                is RdTaskResult.Fault<*> -> {
                    log { decodeString(-1111887736, -1111892813, 45581376007279L.toInt()) }
                    callback.cancel()
                }

                is RdTaskResult.Success<*> -> {
                    // For example, with a capacity of 16384, a 5000-byte chunk leaves room, so eof
                    // becomes true. A full 16384-byte chunk keeps eof false and leads to another
                    // request; if the next chunk is empty, eof becomes true with a limit of 0, so
                    // the following call returns false.
                    buffer.put(result.value as ByteArray)
                    // A chunk shorter than the buffer is the last one
                    eof = buffer.hasRemaining()
                    // Flipping switches the buffer to reading, with position 0 and limit equal to
                    // the number of bytes received.
                    buffer.flip()

                    log { decodeString(-676788177, -676788438, 10165510821070L.toInt()) + eof }
                    // Continue makes CEF call readResponse again, which now finds data or eof.
                    callback.Continue()
                }
            }
        }

        // Continue once the next chunk is ready
        return true
    }

    /**
     * Terminating the lifetime stops any pending task handler, so neither callback is invoked
     * afterwards.
     */
    override fun cancel() {
        log { decodeString(1792491864, 1792497367, 129550891031997L.toInt()) }
        lifetime.terminate()
    }

    /**
     * The message lambda is evaluated only when debug logging is enabled, which avoids building
     * strings otherwise.
     */
    private fun log(messageProvider: () -> String) {
        if (LOG.isDebugEnabled) {
            LOG.debug(
                decodeString(715508747, 715491607, 20131227209981L.toInt()) + browserId +
                    decodeString(715508744, 715520762, 20131227209981L.toInt()) + requestId +
                    decodeString(715508745, -715491515, 20131227209981L.toInt()) + messageProvider()
            )
        }
    }

    /**
     * Holds two tables of 31 slots: encodedStrings is filled once in init, and decodedStrings
     * caches each entry the first time it is used.
     */
    private companion object {
        private val encodedStrings = arrayOfNulls<String>(31)
        private val decodedStrings = arrayOfNulls<String>(31)

        /**
         * The second pass starts at the index returned by the first, so its entries are appended
         * after the first pass's entries.
         */
        init {
            val count = unpackStrings("", 5, 37, 0)
            unpackStrings("", 2, 72, count)
        }

        // Splits a packed block into length-prefixed segments and unmasks each one into the table
        private fun unpackStrings(packed: String, firstLength: Int, key: Int, start: Int): Int {
            // The first segment's length comes from firstLength, and each later length is the
            // character just before its segment. Position starts at -1 because it is incremented
            // before every substring. The method returns the next free table index.
            var index = start
            var length = firstLength
            var position = -1
            while (true) {
                position++
                val chars = packed.substring(position, position + length).toCharArray()
                var i = 0
                do {
                    // The XOR value for each character is key xor one of seven masks chosen by i %
                    // 7; for example, with key 37 at i = 2 this gives 37 xor 71 = 98.
                    val mask = when (i % 7) {
                        0, 1 -> 61
                        2 -> 71
                        3 -> 3
                        4 -> 121
                        5 -> 20
                        else -> 18
                    }
                    chars[i] = (chars[i].code xor (key xor mask)).toChar()
                    i++
                } while (i < chars.size)
                encodedStrings[index++] = String(chars).intern()
                position += length
                if (position >= packed.length) {
                    return index
                }
                // The character at position gives the next length, and the increment at the top of
                // the loop then skips past it.
                length = packed[position].code
            }
        }

        // Strings are kept encoded and decoded on first use
        private fun decodeString(selector: Int, seed: Int, salt: Int): String {
            // Only the low 16 bits of the combined value are used as the table index.
            val index = (selector xor salt xor 0x5cfb) and 0xffff
            // After the first call, the cached string is returned without decoding again.
            decodedStrings[index]?.let { return it }

            // Throws if the selected slot was never filled by init.
            val chars = encodedStrings[index]!!.toCharArray()
            // Two 8-bit keys come from the low and second bytes of seed xor salt, each reduced by
            // a table offset and wrapped into 0..255; for example, a byte of 10 with an offset of
            // 20 gives -10 + 256 = 246.
            val offset = substitution(chars[0].code and 0xff)
            val mixed = seed xor salt
            var evenKey = (mixed and 0xff) - offset
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - offset
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate keys. After each use, a key is rotated right by
            // 3 within 8 bits and XORed with the character just decoded; for example, key 1
            // rotates to 32 before that XOR.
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
            // The result is interned and stored, so later calls with the same index return this
            // same instance.
            val decoded = String(chars).intern()
            decodedStrings[index] = decoded
            return decoded
        }

        /**
         * Maps inputs 0 through 254 as listed; because the caller masks its input to 0..255, only
         * 255 reaches the else branch.
         */
        private fun substitution(value: Int): Int = when (value) {
            0 -> 88; 1 -> 253; 2 -> 121; 3 -> 222; 4 -> 153; 5 -> 133; 6 -> 208; 7 -> 49
            8 -> 218; 9 -> 209; 10 -> 138; 11 -> 4; 12 -> 244; 13 -> 242; 14 -> 113; 15 -> 139
            16 -> 53; 17 -> 175; 18 -> 130; 19 -> 235; 20 -> 124; 21 -> 77; 22 -> 137; 23 -> 118
            24 -> 205; 25 -> 194; 26 -> 227; 27 -> 181; 28 -> 98; 29 -> 229; 30 -> 237; 31 -> 239
            32 -> 100; 33 -> 123; 34 -> 57; 35 -> 19; 36 -> 160; 37 -> 69; 38 -> 9; 39 -> 20
            40 -> 74; 41 -> 249; 42 -> 7; 43 -> 89; 44 -> 197; 45 -> 254; 46 -> 21; 47 -> 234
            48 -> 220; 49 -> 36; 50 -> 31; 51 -> 155; 52 -> 50; 53 -> 28; 54 -> 202; 55 -> 52
            56 -> 29; 57 -> 144; 58 -> 115; 59 -> 223; 60 -> 128; 61 -> 103; 62 -> 168; 63 -> 73
            64 -> 248; 65 -> 2; 66 -> 219; 67 -> 214; 68 -> 196; 69 -> 142; 70 -> 6; 71 -> 39
            72 -> 40; 73 -> 56; 74 -> 189; 75 -> 71; 76 -> 157; 77 -> 216; 78 -> 233; 79 -> 63
            80 -> 126; 81 -> 240; 82 -> 193; 83 -> 226; 84 -> 80; 85 -> 43; 86 -> 179; 87 -> 107
            88 -> 156; 89 -> 90; 90 -> 84; 91 -> 191; 92 -> 16; 93 -> 146; 94 -> 162; 95 -> 105
            96 -> 1; 97 -> 91; 98 -> 169; 99 -> 158; 100 -> 211; 101 -> 32; 102 -> 46; 103 -> 26
            104 -> 201; 105 -> 54; 106 -> 178; 107 -> 149; 108 -> 224; 109 -> 59; 110 -> 167; 111 -> 166
            112 -> 188; 113 -> 184; 114 -> 145; 115 -> 67; 116 -> 3; 117 -> 203; 118 -> 24; 119 -> 97
            120 -> 85; 121 -> 247; 122 -> 33; 123 -> 172; 124 -> 17; 125 -> 120; 126 -> 198; 127 -> 34
            128 -> 60; 129 -> 207; 130 -> 104; 131 -> 215; 132 -> 122; 133 -> 64; 134 -> 245; 135 -> 8
            136 -> 251; 137 -> 232; 138 -> 173; 139 -> 14; 140 -> 37; 141 -> 154; 142 -> 18; 143 -> 152
            144 -> 165; 145 -> 81; 146 -> 217; 147 -> 171; 148 -> 68; 149 -> 111; 150 -> 185; 151 -> 112
            152 -> 58; 153 -> 246; 154 -> 30; 155 -> 147; 156 -> 106; 157 -> 170; 158 -> 127; 159 -> 230
            160 -> 204; 161 -> 221; 162 -> 66; 163 -> 228; 164 -> 92; 165 -> 200; 166 -> 182; 167 -> 79
            168 -> 75; 169 -> 42; 170 -> 93; 171 -> 45; 172 -> 10; 173 -> 134; 174 -> 250; 175 -> 48
            176 -> 23; 177 -> 135; 178 -> 141; 179 -> 94; 180 -> 129; 181 -> 83; 182 -> 51; 183 -> 206
            184 -> 44; 185 -> 190; 186 -> 13; 187 -> 22; 188 -> 150; 189 -> 177; 190 -> 243; 191 -> 95
            192 -> 132; 193 -> 252; 194 -> 114; 195 -> 174; 196 -> 76; 197 -> 183; 198 -> 241; 199 -> 25
            200 -> 99; 201 -> 0; 202 -> 38; 203 -> 27; 204 -> 11; 205 -> 70; 206 -> 210; 207 -> 96
            208 -> 148; 209 -> 236; 210 -> 225; 211 -> 5; 212 -> 47; 213 -> 116; 214 -> 82; 215 -> 163
            216 -> 140; 217 -> 72; 218 -> 159; 219 -> 186; 220 -> 117; 221 -> 143; 222 -> 199; 223 -> 195
            224 -> 212; 225 -> 125; 226 -> 110; 227 -> 238; 228 -> 187; 229 -> 101; 230 -> 35; 231 -> 131
            232 -> 41; 233 -> 161; 234 -> 192; 235 -> 136; 236 -> 86; 237 -> 12; 238 -> 55; 239 -> 151
            240 -> 78; 241 -> 65; 242 -> 164; 243 -> 255; 244 -> 180; 245 -> 108; 246 -> 176; 247 -> 15
            248 -> 109; 249 -> 61; 250 -> 62; 251 -> 119; 252 -> 231; 253 -> 102; 254 -> 213
            else -> 87
        }
    }
}
