// Stand-in for the IDE host: the contents (tabs) of a tool window, one of them selected.
package com.intellij.ui.content

import javax.swing.JComponent

interface ContentManager {
  val component: JComponent
  val selectedContent: Content?
  val contentCount: Int
  fun addContent(content: Content)
  fun removeContent(content: Content, dispose: Boolean): Boolean
  fun addContentManagerListener(listener: ContentManagerListener)
}

interface ContentManagerListener {
  fun contentAdded(event: ContentManagerEvent) {}
  fun contentRemoved(event: ContentManagerEvent) {}
}

class ContentManagerEvent(val source: ContentManager, val content: Content)
