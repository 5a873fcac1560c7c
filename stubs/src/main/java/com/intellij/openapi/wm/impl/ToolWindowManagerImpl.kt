// Stand-in for the IDE host: the host's own tool windows of a project and the one active among them.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import java.util.concurrent.ConcurrentHashMap

open class ToolWindowManagerImpl(val project: Project) : ToolWindowManager() {
  private val toolWindows = ConcurrentHashMap<String, ToolWindow>()

  @Volatile
  var activeToolWindowId: String? = null
    protected set

  fun registerToolWindow(toolWindow: ToolWindow) {
    toolWindows[toolWindow.id] = toolWindow
  }

  override fun getToolWindow(id: String?): ToolWindow? = id?.let { toolWindows[it] }

  open fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    val toolWindow = getToolWindow(id) ?: throw IllegalArgumentException("No tool window $id")
    activeToolWindowId = id
    toolWindow.show(runnable)
  }
}
