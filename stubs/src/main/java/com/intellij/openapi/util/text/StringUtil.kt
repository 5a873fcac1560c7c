// Stand-in for the IDE host: string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  private val units = arrayOf("B", "KB", "MB", "GB", "TB")

  /** [fileSize] bytes in the largest unit (of 1024) that keeps the number at least 1, with up to one decimal. */
  @JvmStatic
  fun formatFileSize(fileSize: Long): String {
    var size = fileSize.toDouble()
    var unit = 0
    while (size >= 1024 && unit < units.size - 1) {
      size /= 1024
      unit++
    }
    return if (unit == 0) "$fileSize B" else String.format("%.1f %s", size, units[unit])
  }
}
