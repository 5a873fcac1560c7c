/*
 * Serves a CEF browser's resource requests through java.net: a URLConnection is opened for the
 * request URL with its headers, method and body, then its status, headers and body bytes are
 * passed back to CEF. processRequest must run first, because it assigns the connection that
 * getResponseHeaders, readResponse and cancel all read. The companion keeps a table of masked
 * strings, filled when the class loads. Each entry is unmasked on first use, cached, and used for
 * debug log messages.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.cef.asByteArray
import org.cef.callback.CefCallback
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * Every failure below is logged at debug level only.
 */
private val LOG = Logger.getInstance(BackendDefaultCefResourceHandler::class.java)

internal class BackendDefaultCefResourceHandler : CefResourceHandler {
    companion object {
        // Per-position mask applied to every chunk of the packed string table
        private val PACKED_MASK = intArrayOf(74, 50, 47, 65, 49, 97, 118)

        // Lookup of the initial key offset, indexed by the first char of an encoded entry
        private val KEY_TABLE = intArrayOf(
            76, 6, 248, 65, 131, 246, 1, 105, 64, 87,
            172, 176, 73, 5, 10, 145, 179, 169, 0, 182,
            128, 26, 61, 11, 33, 108, 187, 220, 48, 122,
            209, 57, 135, 25, 168, 165, 250, 66, 97, 193,
            237, 190, 202, 195, 94, 75, 13, 235, 86, 49,
            67, 106, 77, 119, 60, 245, 2, 8, 177, 139,
            34, 221, 117, 229, 254, 147, 114, 188, 159, 41,
            79, 217, 84, 98, 150, 56, 133, 18, 112, 129,
            24, 110, 43, 160, 157, 116, 156, 35, 196, 138,
            38, 236, 30, 102, 232, 91, 240, 15, 88, 228,
            211, 21, 149, 146, 70, 63, 59, 130, 212, 126,
            230, 37, 231, 32, 104, 42, 151, 29, 140, 4,
            36, 184, 134, 78, 124, 170, 14, 213, 3, 215,
            20, 113, 242, 180, 51, 69, 132, 227, 148, 118,
            226, 82, 95, 127, 107, 144, 163, 47, 50, 90,
            62, 44, 80, 206, 205, 103, 203, 201, 214, 194,
            239, 23, 161, 173, 121, 155, 218, 164, 71, 152,
            12, 74, 111, 192, 197, 225, 162, 233, 223, 207,
            244, 216, 210, 40, 249, 178, 224, 136, 200, 58,
            243, 141, 100, 219, 101, 154, 198, 19, 153, 53,
            68, 85, 255, 191, 166, 17, 142, 241, 171, 251,
            137, 46, 183, 39, 174, 45, 238, 222, 252, 208,
            167, 115, 92, 123, 158, 54, 253, 55, 96, 120,
            204, 52, 89, 175, 93, 9, 28, 22, 16, 234,
            7, 181, 247, 185, 186, 99, 125, 189, 199, 27,
            31, 72, 81, 109, 143, 83
        )

        /**
         * Filled once by unpack in init, with an entry count fixed at 17.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Same size and slot order as encryptedStrings; a slot stays null until decryptString
         * first fills it.
         */
        private val decryptedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(17)
            var count = 0
            count = unpack("", 7, 58, strings, count)
            // Starts at the count returned by the first call, so the second block's entries follow
            // the first's.
            unpack("", 8, 99, strings, count)
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(17)
        }

        // Splits a packed block into length-prefixed chunks and unmasks each of them
        private fun unpack(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            // Returns the next free index in target, so calls can be chained.
            var count = start
            var length = firstLength
            var offset = 0
            while (true) {
                val chars = packed.substring(offset, offset + length).toCharArray()
                for (j in chars.indices) {
                    // Each char is XORed with key XOR PACKED_MASK at its position mod 7; with key
                    // 58, position 0 uses 58 xor 74 = 112.
                    chars[j] = (chars[j].code xor (key xor PACKED_MASK[j % 7])).toChar()
                }
                target[count++] = String(chars).intern()
                offset += length
                if (offset >= packed.length) return count
                // The char right after a chunk gives the next chunk's length, and the loop stops
                // once offset reaches the end.
                length = packed[offset].code
                offset++
            }
        }

        private fun decryptString(id: Int, key: Int, seed: Int): String {
            // Maps id and seed to a slot, masked to 16 bits.
            val slot = (id xor seed xor 0x108f) and 0xffff
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The first masked char's low byte selects an offset that is subtracted from both
                // start keys.
                val offset = KEY_TABLE[chars[0].code and 0xff]
                val mixed = key xor seed
                var evenKey = (mixed and 0xff) - offset
                // Wraps into 0..255; a low byte of 10 with offset 76 gives -66, which becomes 190.
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // Rotates the 8-bit key right by 3 (0x01 becomes 0x20), then mixes in the
                        // char just produced. Even and odd positions each keep their own rolling
                        // key.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }

    // Reading it before processRequest assigns it throws UninitializedPropertyAccessException.
    private lateinit var connection: URLConnection

    override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
        try {
            // The connection is not yet established here, so request properties can still be set.
            this.connection = URL(request.getURL()).openConnection()

            val headers: MutableMap<String, String> = HashMap()
            request.getHeaderMap(headers)
            for ((key, value) in headers) {
                connection.setRequestProperty(key, value)
            }

            val httpConnection = connection as? HttpURLConnection
            if (httpConnection != null) {
                // With redirects not followed, a 3xx status and its Location header reach CEF
                // unchanged.
                httpConnection.instanceFollowRedirects = false
                httpConnection.requestMethod = request.method
                val postData = asByteArray(request.postData)
                if (postData != null) {
                    httpConnection.doOutput = true
                    // Writing the body connects and sends it; `use` closes the stream afterwards.
                    httpConnection.outputStream.buffered().use { it.write(postData) }
                }
            }

            // Continue processing the request
            callback.Continue()
            return true
        }
        catch (e: IOException) {
            // Covers a malformed URL as well as open and write failures; returning false reports
            // that the request was not handled.
            LOG.debug(decryptString(-1574281770 - -9441, 1574281770 - 14734, 26300805452350L.toInt()) + request.getURL(), e)
            return false
        }
    }

    override fun getResponseHeaders(response: CefResponse, responseLength: IntRef, redirectUrl: StringRef) {
        // HttpURLConnection lists the status line under a null key, which is skipped. Repeated
        // values are joined with ", " and replace any existing header.
        for ((key, values) in connection.headerFields) {
            if (key != null) {
                response.setHeaderByName(key, values.joinToString(), true)
            }
        }

        // A failed status read gives -1. Non-HTTP connections such as file: URLs are reported as
        // 200.
        val responseCode = if (connection is HttpURLConnection) {
            try {
                (connection as HttpURLConnection).responseCode
            } catch (e: IOException) {
                LOG.debug(decryptString(1251194220 + 11232, 1251194220 + 17423, 136018570506696L.toInt()), e)
                -1
            }
        } else HttpURLConnection.HTTP_OK

        response.status = responseCode
        // Drops parameters, so "text/html; charset=UTF-8" becomes "text/html"; the value stays
        // null if no type is known.
        response.mimeType = connection.contentType?.substringBefore(';')
        // -1 when the length is unknown.
        responseLength.set(connection.contentLength)
    }

    override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
        val bytesReadResult = try {
            connection.getInputStream().read(dataOut, 0, bytesToRead)
        } catch (e: IOException) {
            LOG.debug(decryptString(-1104264750 - 32314, 1104264750 + 18610, 45658693030663L.toInt()), e)
            -1
        }

        // End of stream (-1), a read error, or a zero-byte read all return false.
        if (bytesReadResult > 0) {
            bytesRead.set(bytesReadResult)
            return true
        } else {
            return false
        }
    }

    override fun cancel() {
        // The connection is unset if processRequest failed before assigning it, for example on a
        // malformed URL.
        if (this::connection.isInitialized) {
            try {
                connection.getInputStream().close()
            } catch (e: IOException) {
                // Closing is best effort
            }
        }
    }
}
