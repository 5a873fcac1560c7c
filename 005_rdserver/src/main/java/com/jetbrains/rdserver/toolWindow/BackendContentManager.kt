/*
 * Keeps an ordered list of contents for one backend tool window and shows only the selected one in
 * a single panel. Adding the first content selects it, and removing the selected one selects
 * whatever is then first, or nothing. Listeners hear of each add and remove after the selection is
 * updated. Dispose removes every content before it drops the listeners.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.Disposable
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The contents of a backend tool window; its component shows the selected one.
 */
internal class BackendContentManager(private val toolWindow: BackendToolWindow) : ContentManager, Disposable {
  private val contents = ArrayList<Content>()
  /**
   * Copy-on-write, so each forEach walks a snapshot and a listener may add listeners while it is
   * being notified.
   */
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
  private val panel = ContentPanel()

  override val component: JComponent get() = panel

  override var selectedContent: Content? = null
    private set

  override val contentCount: Int get() = contents.size

  override fun addContent(content: Content) {
    // A duplicate add is ignored, and no second event is fired.
    if (content in contents) return
    contents.add(content)
    if (selectedContent == null) select(content)
    listeners.forEach { it.contentAdded(ContentManagerEvent(this, content)) }
  }

  override fun removeContent(content: Content, dispose: Boolean): Boolean {
    if (!contents.remove(content)) return false
    // Example: with contents [a, b] and a selected, removing a selects b; removing the last
    // content leaves no selection and an empty panel.
    if (selectedContent == content) select(contents.firstOrNull())
    listeners.forEach { it.contentRemoved(ContentManagerEvent(this, content)) }
    return true
  }

  override fun addContentManagerListener(listener: ContentManagerListener) {
    listeners.add(listener)
  }

  private fun select(content: Content?) {
    selectedContent = content
    // The panel holds at most one child: the old component comes out before the new one goes into
    // the center.
    panel.removeAll()
    content?.let { panel.add(it.component, BorderLayout.CENTER) }
    panel.revalidate()
  }

  override fun dispose() {
    // Walks a copy because removeContent shrinks the list during the loop.
    contents.toList().forEach { removeContent(it, true) }
    listeners.clear()
  }

  override fun toString(): String = "BackendContentManager(${toolWindow.id})"

  private class ContentPanel : JPanel(BorderLayout()), ComponentWithEmptyText {
    private val emptyText = StatusText()

    override fun getEmptyText(): StatusText = emptyText
  }
}
