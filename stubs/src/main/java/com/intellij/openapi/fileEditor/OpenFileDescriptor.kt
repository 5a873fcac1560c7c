// Stand-in for the IDE host: a place in a file to open in an editor.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class OpenFileDescriptor(val project: Project, val file: VirtualFile, val line: Int, val column: Int)
