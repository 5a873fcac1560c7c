// Stand-in for the IDE host: keeps a tool window available while its content manager holds contents.
package com.intellij.ide.impl

import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener

object ContentManagerWatcher {
  @JvmStatic
  fun watchContentManager(toolWindow: ToolWindow, contentManager: ContentManager) {
    toolWindow.isAvailable = contentManager.contentCount > 0
    contentManager.addContentManagerListener(object : ContentManagerListener {
      override fun contentAdded(event: ContentManagerEvent) {
        toolWindow.isAvailable = true
      }

      override fun contentRemoved(event: ContentManagerEvent) {
        toolWindow.isAvailable = contentManager.contentCount > 0
      }
    })
  }
}
