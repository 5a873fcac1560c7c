// Stand-in for the IDE host: the editor factory; the stand-in host opens no editors.
package com.intellij.openapi.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service
open class EditorFactory {
  /** Lays out and repaints every open editor again. */
  open fun refreshAllEditors() {
  }

  companion object {
    @JvmStatic
    fun getInstance(): EditorFactory = ApplicationManager.getApplication().getService(EditorFactory::class.java)
  }
}
