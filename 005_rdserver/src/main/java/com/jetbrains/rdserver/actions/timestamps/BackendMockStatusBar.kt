package com.jetbrains.rdserver.actions.timestamps

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBar

/** The status bar an action sees for a remote client: the client's project and the editor it had in front. */
internal class BackendMockStatusBar(private val project: Project?, override val currentEditor: FileEditor?) : StatusBar {
  override fun getProject(): Project? = project
}
