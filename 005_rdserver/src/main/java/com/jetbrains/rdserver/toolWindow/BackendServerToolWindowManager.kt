package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import java.util.concurrent.ConcurrentHashMap

/**
 * The tool window manager of a project on the backend: besides the host's own tool windows it keeps, per client,
 * the tool windows shown to that client; calls made under a client's id act on that client's tool windows.
 */
class BackendServerToolWindowManager(project: Project) : ToolWindowManagerImpl(project) {
  private class Registration(val toolWindow: BackendToolWindow, val model: BeToolWindow)

  private val registrations = ConcurrentHashMap<Pair<ClientId, String>, Registration>()
  private val activeIds = ConcurrentHashMap<ClientId, String>()

  /** Registers the tool window [id] of [session]'s client for [lifetime]; its content is created when it is first shown. */
  internal fun registerToolWindow(session: ClientProjectSession, id: String, model: BeToolWindow,
                                  factory: ToolWindowFactory?, lifetime: Lifetime): BackendToolWindow {
    val toolWindow = BackendToolWindow(id, session, model, factory, lifetime)
    val key = session.clientId to id
    require(registrations.putIfAbsent(key, Registration(toolWindow, model)) == null) {
      "Tool window $id is registered for ${session.clientId} already"
    }
    lifetime.onTermination { ClientId.withClientId(session.clientId) { unregisterToolWindow(id) } }
    toolWindow.init()
    model.state.advise(lifetime) { state -> if (state != BeToolWindowState.Hidden) toolWindow.createContentIfNeeded() }
    return toolWindow
  }

  private fun registration(id: String): Registration? = registrations[ClientId.current to id]

  override fun getToolWindow(id: String?): ToolWindow? = id?.let { registration(it)?.toolWindow } ?: super.getToolWindow(id)

  /** The host's own tool window [id]. */
  fun getHostToolWindow(id: String): ToolWindow? = super.getToolWindow(id)

  fun isActiveToolWindow(id: String): Boolean = activeIds[ClientId.current] == id

  fun showToolWindow(id: String) {
    val registration = registration(id) ?: return
    registration.toolWindow.createContentIfNeeded()
    if (registration.model.state.valueOrDefault(BeToolWindowState.Hidden) == BeToolWindowState.Hidden) {
      registration.model.state.set(BeToolWindowState.Shown)
    }
  }

  /** Hides the tool window [id]; with [hideSide] also the others at its side. */
  fun hideToolWindow(id: String, hideSide: Boolean) {
    val registration = registration(id) ?: return
    val hidden = if (!hideSide) listOf(registration)
    else registrations.filter { (key, other) -> key.first == ClientId.current && other.toolWindow.anchor == registration.toolWindow.anchor }.values
    for (each in hidden) {
      each.model.state.set(BeToolWindowState.Hidden)
      activeIds.remove(ClientId.current, each.toolWindow.id)
    }
  }

  override fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    val registration = registration(id) ?: return super.activateToolWindow(id, runnable, autoFocusContents)
    registration.toolWindow.createContentIfNeeded()
    registration.model.state.set(BeToolWindowState.Active)
    activeIds[ClientId.current] = id
    activeToolWindowId = id
    if (runnable != null) ApplicationManager.getApplication().invokeLater(runnable)
  }

  fun unregisterToolWindow(id: String) {
    val clientId = ClientId.current
    val registration = registrations.remove(clientId to id) ?: return
    activeIds.remove(clientId, id)
    Disposer.dispose(registration.toolWindow.disposable)
  }
}
