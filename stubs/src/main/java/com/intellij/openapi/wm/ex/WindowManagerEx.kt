// Stand-in for the IDE host: the window manager, which finds the frames of the application.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import java.awt.Frame
import javax.swing.JFrame

@Service
open class WindowManagerEx {
  /** A visible frame of the application, else any of its frames. */
  open fun findVisibleFrame(): JFrame {
    val frames = Frame.getFrames().filterIsInstance<JFrame>()
    return frames.firstOrNull { it.isVisible } ?: frames.firstOrNull() ?: throw IllegalStateException("No frame is open")
  }

  companion object {
    @JvmStatic
    fun getInstanceEx(): WindowManagerEx = ApplicationManager.getApplication().getService(WindowManagerEx::class.java)
  }
}
