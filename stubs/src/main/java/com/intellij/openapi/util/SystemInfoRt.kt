// Stand-in for the IDE host: the operating system the IDE runs on.
package com.intellij.openapi.util

import java.util.Locale

object SystemInfoRt {
  private val osName: String = System.getProperty("os.name").lowercase(Locale.ENGLISH)

  @JvmField
  val isWindows: Boolean = osName.startsWith("windows")

  @JvmField
  val isUnix: Boolean = !isWindows
}
