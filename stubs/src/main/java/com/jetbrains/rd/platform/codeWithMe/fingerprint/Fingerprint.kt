// Stand-in for the IDE host: the fingerprints of sessions, kept in a session folder's JSON file.
package com.jetbrains.rd.platform.codeWithMe.fingerprint

import java.nio.file.Files
import java.nio.file.Path

data class Fingerprint(val fingerprint: String)

class FingerprintJsonManager {
  /** The fingerprints that [file] lists; an unreadable file gives none unless [failOnError]. */
  fun getFingerprints(file: Path, failOnError: Boolean): List<Fingerprint> {
    val text = try {
      Files.readString(file)
    }
    catch (e: java.io.IOException) {
      if (failOnError) throw e
      return emptyList()
    }
    return FINGERPRINT.findAll(text).map { Fingerprint(it.groupValues[1]) }.toList()
  }

  companion object {
    const val SESSIONS_JSON: String = "sessions.json"
    private val FINGERPRINT = Regex("\"fingerprint\"\\s*:\\s*\"([^\"]*)\"")
  }
}
