/*
 * Supplies extra log folders for a log upload by scanning the directory that holds per-session log
 * folders and splitting those folders into two entries. The current log directory decides where to
 * scan: if its own name fits the session pattern, its parent is scanned and it is remembered as
 * the current session. When a project is given, fingerprints are fetched from the host's
 * diagnostics model with a timeout and compared with each session folder's stored fingerprints.
 * Folders sharing a fingerprint, or the current session when no host list came back, go to the
 * first entry and the rest go to the second. Labels and messages come from encoded tables that the
 * companion object decodes and caches.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.ide.logsUploader.LogProvider
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.codeWithMeDiagnosticsModel
import com.jetbrains.rd.platform.codeWithMe.fingerprint.Fingerprint
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.thinclient.model.ProjectSolutions
import java.nio.file.Path
import kotlin.io.path.name
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeoutOrNull

class ThinClientLogProvider : LogProvider {
  override fun getAdditionalLogFiles(project: Project?): List<LogProvider.LogsEntry> {
    // toInt() keeps only the low 32 bits, and all four decryptString calls pass that same value.
    val stringKey = 65768657791833L
    val sessionPattern = Regex(decryptString(176420220 - 11372, -176420220 - -113, stringKey.toInt()))
    val logDirPath = PathManager.getLogDir()

    val currentSessionDir: Path?
    val fallbackLogDir: Path

    // When the log directory is itself a session folder, scanning moves up one level so its
    // sibling sessions are seen too.
    if (sessionPattern.matches(logDirPath.name)) {
      currentSessionDir = logDirPath
      fallbackLogDir = logDirPath.parent
    } else {
      // The log directory is not a session directory itself.
      currentSessionDir = null
      fallbackLogDir = logDirPath
    }

    try {
      // Without a project, result is null, so hostFingerprints is null and only the current
      // session can land in the matching entry.
      val result = if (project != null) runBlockingCancellable {
        // withTimeoutOrNull yields null after GET_FINGERPRINTS_TIMEOUT seconds, which is then
        // handled the same as having no project.
        withTimeoutOrNull(GET_FINGERPRINTS_TIMEOUT.seconds) {
          ProjectSolutions.getSolution(project).codeWithMeDiagnosticsModel.getFingerprints.startSuspending(Unit)
        }
      } else null
      val hostFingerprints =  result?.fingerprints

      val matchingPaths = mutableListOf<Path>()
      val nonMatchingPaths = mutableListOf<Path>()

      // listFiles returns null when the path cannot be listed as a directory, and then the whole
      // fallback directory goes back as one entry with an empty label.
      val allChildren = fallbackLogDir.toFile().listFiles()
      if (allChildren == null) {
        return listOf(LogProvider.LogsEntry("", listOf(fallbackLogDir)))
      }
      for (sessionDirFile in allChildren) {
        // Plain files and folders whose names do not fit the pattern appear in neither entry.
        if (!sessionDirFile.isDirectory) continue
        if (sessionPattern.matches(sessionDirFile.name)) {
          val sessionsJson = sessionDirFile.resolve(FingerprintJsonManager.SESSIONS_JSON)
          // A session folder without the sessions JSON gets an empty fingerprint list, so it can
          // match only as the current session.
          val clientFingerprints = if (!sessionsJson.exists()) {
            emptyList<Fingerprint>()
          } else {
            FingerprintJsonManager().getFingerprints(sessionsJson.toPath(), false)
          }

          val hasMatchingFp = hasMatchingFp(clientFingerprints, hostFingerprints)
          // Only names are compared; when currentSessionDir is null, null is compared with a real
          // name and gives false.
          val isCurrentSession = sessionDirFile.name == currentSessionDir?.name

          // An empty host list is not null, so it neither lets the current session through nor
          // passes hasMatchingFp.
          if (hasMatchingFp || (hostFingerprints == null && isCurrentSession)) {
            matchingPaths.add(sessionDirFile.toPath())
          } else {
            nonMatchingPaths.add(sessionDirFile.toPath())
          }
        }
      }

      val matchingSessionsEntry = LogProvider.LogsEntry(decryptString(176420220 - 11370, -176420220 - -29113, stringKey.toInt()), matchingPaths)
      val nonMatchingSessionsEntry = LogProvider.LogsEntry(decryptString(176420220 - 11369, 176420220 - 16614, stringKey.toInt()), nonMatchingPaths)

      // Both entries are returned even when their path lists are empty.
      return listOf(matchingSessionsEntry, nonMatchingSessionsEntry)
    } catch (e: Exception) {
      LOG.error(decryptString(176420220 - 11368, -176420220 - -22814, stringKey.toInt()), e)
      return listOf()
    }
  }

  /**
   * True when any client fingerprint string is in the host list; a null or empty host list, or a
   * null client list, gives false.
   */
  private fun hasMatchingFp(
    clientFingerprints: List<Fingerprint>?,
    hostFingerprints: List<String>?,
  ): Boolean {
    if (hostFingerprints.isNullOrEmpty()) {
      return false
    }

    return clientFingerprints?.any { fingerprint ->
      hostFingerprints.contains(fingerprint.fingerprint)
    } == true
  }

  companion object {
    const val GET_FINGERPRINTS_TIMEOUT: Int = 10

    // Per-position mask applied to every packed chunk.
    private val CHUNK_MASK = intArrayOf(65, 31, 14, 98, 109, 109, 43)

    // Substitution table selected by the first character of an encoded string.
    private val BYTE_MASK = intArrayOf(
      43, 148, 191, 107, 74, 197, 19, 236, 128, 140,
      34, 184, 143, 249, 212, 7, 132, 138, 75, 159,
      228, 96, 133, 9, 38, 229, 169, 160, 127, 13,
      245, 121, 192, 95, 136, 36, 209, 44, 76, 72,
      237, 223, 214, 93, 86, 200, 243, 203, 112, 180,
      176, 141, 109, 120, 47, 234, 134, 20, 226, 179,
      69, 37, 221, 105, 215, 77, 173, 55, 185, 131,
      201, 165, 174, 87, 235, 48, 62, 135, 199, 67,
      52, 14, 198, 1, 81, 26, 220, 84, 15, 142,
      58, 33, 113, 145, 50, 89, 194, 124, 157, 242,
      83, 5, 122, 217, 206, 25, 130, 16, 30, 219,
      54, 253, 6, 171, 241, 41, 251, 211, 166, 79,
      170, 100, 46, 103, 225, 177, 68, 125, 98, 88,
      168, 22, 250, 255, 12, 115, 110, 233, 60, 213,
      207, 97, 3, 247, 204, 183, 240, 188, 153, 85,
      139, 196, 248, 163, 99, 39, 82, 186, 45, 216,
      116, 190, 175, 158, 155, 18, 246, 29, 49, 64,
      232, 193, 56, 167, 10, 59, 119, 151, 147, 172,
      111, 117, 224, 181, 2, 17, 126, 152, 11, 189,
      164, 32, 23, 146, 73, 252, 102, 161, 101, 108,
      92, 57, 28, 21, 65, 35, 244, 149, 150, 66,
      71, 27, 78, 187, 218, 80, 239, 227, 4, 162,
      0, 123, 205, 106, 144, 24, 90, 91, 195, 118,
      63, 61, 129, 231, 40, 222, 238, 254, 210, 156,
      178, 230, 104, 208, 114, 53, 70, 51, 8, 137,
      94, 202, 182, 31, 154, 42,
    )

    private val encodedStrings: Array<String?>
    /**
     * Same size as the encoded table, so each slot is decoded at most once and later calls return
     * the cached string.
     */
    private val decodedStrings = arrayOfNulls<String>(5)

    init {
      val strings = arrayOfNulls<String>(5)
      // The first call takes the code of '5', 53, as its first chunk length with key 5; its
      // returned count is where the second call starts writing with key 14.
      val count = unpackStrings("", '5'.code, 5, strings, 0)
      unpackStrings("", 5, 14, strings, count)
      encodedStrings = strings
    }

    // Splits length-prefixed chunks out of a packed string and unmasks each of them.
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
      var index = start
      var length = firstLength
      var offset = 0
      while (true) {
        // The first chunk's length comes from firstLength, and every later chunk is preceded by
        // one character whose code is its length.
        val chars = packed.substring(offset, offset + length).toCharArray()
        for (pos in chars.indices) {
          // The mask repeats every 7 positions, so position 7 reuses mask entry 0.
          chars[pos] = (chars[pos].code xor (key xor CHUNK_MASK[pos % 7])).toChar()
        }
        into[index++] = String(chars).intern()
        offset += length
        // Returns the next free slot once the offset reaches the end of the packed string.
        if (offset >= packed.length) return index
        length = packed[offset].code
        offset++
      }
    }

    // Decodes and caches one of the encoded strings.
    private fun decryptString(id: Int, salt: Int, key: Int): String {
      // Masking with 0xffff keeps the low 16 bits of the mixed id as the slot index.
      val index = (id xor key xor 0xffffe249.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      // The low byte of the first character picks a shift from BYTE_MASK that is subtracted from
      // both byte keys.
      val shift = BYTE_MASK[chars[0].code and 0xff]
      val mixed = salt xor key
      // The low byte of salt xor key drives even positions and the next byte drives odd ones; a
      // negative result wraps, so 10 - 30 = -20 becomes 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (pos in chars.indices) {
        if (pos % 2 == 0) {
          chars[pos] = (chars[pos].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits and mixed with the character just decoded,
          // so each output depends on all earlier characters of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
        } else {
          chars[pos] = (chars[pos].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
