// Stand-in for the IDE host: file size units.
package com.intellij.openapi.util.io

object FileUtilRt {
  const val KB: Int = 1024
  const val MB: Int = KB * KB
}
