/*
 * Keeps a status file for this process fresh. The first startCommonStatusRenewal call starts one
 * daemon thread, and later calls return early. That thread writes the current time in milliseconds
 * to the file at once and then every five minutes. The @Synchronized guard keeps two racing
 * callers from starting two executors.
 */
package com.jetbrains.rdserver.unattendedHost.status

import com.intellij.openapi.application.PathManager
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Marks this host as running: a status file under the system folder, renewed on a schedule. */
object UnattendedHostRecentTrackingHelper {
  private const val RENEW_PERIOD_MINUTES = 5L
  private var executor: ScheduledExecutorService? = null

  /**
   * The file is named after the process id, e.g. status-4242 inside the unattended folder of the
   * system directory. The getter resolves it again on each read.
   */
  val statusFile: Path get() = PathManager.getSystemDir().resolve("unattended").resolve("status-${ProcessHandle.current().pid()}")

  @Synchronized
  fun startCommonStatusRenewal() {
    if (executor != null) return
    executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "Unattended host status").apply { isDaemon = true } }
      .also { it.scheduleAtFixedRate(::renew, 0, RENEW_PERIOD_MINUTES, TimeUnit.MINUTES) }
  }

  private fun renew() {
    Files.createDirectories(statusFile.parent)
    Files.writeString(statusFile, System.currentTimeMillis().toString())
  }
}
