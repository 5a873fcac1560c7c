// Stand-in for the IDE host: a file in the virtual file system, here a file of the local one.
package com.intellij.openapi.vfs

import java.nio.file.Path

class VirtualFile(private val file: Path) {
  val path: String get() = file.toString().replace('\\', '/')
}
