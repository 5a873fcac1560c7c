// Stand-in for the IDE host: a frame's status bar, of a project, showing the editor in front.
package com.intellij.openapi.wm

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project

interface StatusBar {
  fun getProject(): Project?
  val currentEditor: FileEditor?
}
