// Stand-in for the IDE host: the window manager's focus queries.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.KeyboardFocusManager

open class WindowManager {
  /** The component that holds the focus now, if any. */
  open fun getFocusedComponent(project: Project?): Component? = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner

  companion object {
    private val instance = WindowManager()
    @JvmStatic fun getInstance(): WindowManager = instance
  }
}
