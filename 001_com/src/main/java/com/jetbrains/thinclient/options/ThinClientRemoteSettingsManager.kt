package com.jetbrains.thinclient.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import javax.swing.JComponent

/**
 * Per client: the parent of the remote settings pages' lifetimes (they end with it), and per project
 * (null: the application) the cache of the page components last shown.
 */
class ThinClientRemoteSettingsManager : Disposable {
  private val caches = HashMap<Project?, DirectTransferComponentsCache>()

  fun getDirectTransferComponentsCache(project: Project?): DirectTransferComponentsCache =
    caches.getOrPut(project) { DirectTransferComponentsCache(CACHE_CAPACITY) }

  override fun dispose() {
    caches.clear()
  }

  companion object {
    private const val CACHE_CAPACITY = 5

    @JvmStatic
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsManager =
      session.getService(ThinClientRemoteSettingsManager::class.java)
  }
}

/**
 * The components of remote pages that are kept while the user moves between pages, last shown first.
 * The one pushed past [capacity] is dropped, and then its page is told so that it may let its component go.
 */
class DirectTransferComponentsCache(private val capacity: Int) {
  // Oldest first
  private val entries = LinkedHashMap<JComponent, () -> Unit>()

  fun putAsFirst(component: JComponent, onDropped: () -> Unit) {
    entries.remove(component)
    entries[component] = onDropped
    if (entries.size <= capacity) return
    val oldest = entries.keys.first()
    entries.remove(oldest)?.invoke()
  }

  fun remove(component: JComponent) {
    entries.remove(component)
  }

  operator fun contains(component: JComponent): Boolean = component in entries
}
