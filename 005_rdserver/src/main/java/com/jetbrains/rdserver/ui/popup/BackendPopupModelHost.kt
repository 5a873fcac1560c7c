package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.PopupAnchor
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BeBalloon
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.ViewableMap
import java.awt.Window
import javax.swing.JWindow

/** The popups shown to one client, by popup id; the client removes a popup when it closes it. */
class BackendPopupUiModel {
  val activePopups: ViewableMap<Int, BeAbstractPopup> = ViewableMap()
  val beBalloons: ViewableMap<Int, BeBalloon> = ViewableMap()
}

/** Per client: the UI model of its popups and balloons; disposed with the client's session. */
class BackendPopupModelHost(val session: ClientAppSession) : Disposable {
  val uiModel: BackendPopupUiModel = BackendPopupUiModel()

  override fun dispose() {}

  companion object {
    fun getInstance(session: ClientAppSession): BackendPopupModelHost = session.getService(BackendPopupModelHost::class.java)
  }
}

/** Calls [handler] once, when the entry [key] (present now or added later) is removed while [lifetime] lives. */
fun <K : Any, V : Any> IViewableMap<K, V>.adviseRemoveItem(lifetime: Lifetime, key: K, modality: ModalityState, handler: () -> Unit) {
  var done = false
  view(lifetime) { entryLifetime, entry ->
    if (entry.key != key) return@view
    entryLifetime.onTermination {
      if (!done && lifetime.isAlive && !containsKey(key)) {
        done = true
        handler()
      }
    }
  }
}

/** Stands on the host for a focusable popup shown on the client, owned by [owner]. */
class BackendPopupWindow(owner: Window?) : JWindow(owner)

/** Told when a popup that also runs the host's own popup behaviour is shown to a client. */
interface BackendBePopupReflectionHandler {
  fun reflectedPopupWasShown(popup: BackendBeAbstractPopup, model: BeAbstractPopup)
}

fun toBeComponentAnchor(anchor: PopupAnchor): BeComponentAnchor = BeComponentAnchor.valueOf(anchor.name)
