// Stand-in for the IDE host: where the installation and its settings live.
package com.intellij.openapi.application

import java.nio.file.Path
import java.nio.file.Paths

/**
 * Derives paths from idea.* system properties, falling back to the working directory.
 */
object PathManager {
  @JvmStatic
  fun getHomePath(): String = System.getProperty("idea.home.path") ?: Paths.get("").toAbsolutePath().toString()

  @JvmStatic
  fun getBinPath(): String = Paths.get(getHomePath(), "bin").toString()

  @JvmStatic
  fun getSystemPath(): String = System.getProperty("idea.system.path") ?: Paths.get(getHomePath(), "system").toString()

  @JvmStatic
  fun getSystemDir(): Path = Paths.get(getSystemPath())

  @JvmStatic
  fun getLogPath(): String = System.getProperty("idea.log.path") ?: Paths.get(getSystemPath(), "log").toString()

  @JvmStatic
  fun getLogDir(): Path = Paths.get(getLogPath())
}
