// Stand-in for the IDE host: popups, their listeners, show options and the popup factory.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.ui.awt.RelativePoint
import java.awt.Component
import java.awt.Point
import java.util.Vector
import javax.swing.JList

interface JBPopup : Disposable {
  fun cancel()
  fun isVisible(): Boolean
}

class LightweightWindowEvent private constructor(val popup: JBPopup?, val balloon: Balloon?, val isOk: Boolean) {
  constructor(popup: JBPopup, isOk: Boolean = false) : this(popup, null, isOk)
  constructor(balloon: Balloon, isOk: Boolean = false) : this(null, balloon, isOk)
}

interface JBPopupListener {
  fun beforeShown(event: LightweightWindowEvent) {}
  fun onClosed(event: LightweightWindowEvent) {}
}

enum class PopupAnchor { TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT }

class PopupShowOptions(val owner: Component, val ownerAnchor: PopupAnchor?, val popupAnchor: PopupAnchor, val screenX: Int, val screenY: Int)

/** Where to show a popup: at [ownerAnchor] of the owner, or at a screen point. */
class PopupShowOptionsBuilder(private val owner: Component) {
  private var ownerAnchor: PopupAnchor? = null
  private var popupAnchor = PopupAnchor.TOP_LEFT
  private var screenPoint = Point()

  fun withOwnerAnchor(anchor: PopupAnchor) = apply { ownerAnchor = anchor }
  fun withPopupAnchor(anchor: PopupAnchor) = apply { popupAnchor = anchor }
  fun withScreenPoint(point: Point) = apply { screenPoint = point }
  fun build(): PopupShowOptions = PopupShowOptions(owner, ownerAnchor, popupAnchor, screenPoint.x, screenPoint.y)
}

/** Keeps the popups being shown, most recent last. */
class StackingPopupDispatcher private constructor() {
  val popups: MutableList<JBPopup> = ArrayList()

  fun onPopupShown(popup: JBPopup) { popups.add(popup) }
  fun onPopupHidden(popup: JBPopup) { popups.remove(popup) }

  companion object {
    private val instance = StackingPopupDispatcher()
    @JvmStatic fun getInstance(): StackingPopupDispatcher = instance
  }
}

open class JBPopupFactory {
  /** A chooser over [list]. */
  open fun <T> createPopupChooserBuilder(list: List<T>): IPopupChooserBuilder<T> = PopupChooserBuilder(JList(Vector(list)))

  /** Below the context component's top left corner. */
  open fun guessBestPopupLocation(dataContext: DataContext): RelativePoint {
    // Only the context component counts here; the IDE places the popup near the editor's caret
    // when the context has an editor.
    val component = dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT) ?: throw IllegalArgumentException("No context component")
    return RelativePoint(component, Point(0, component.height))
  }

  /**
   * Always throws here, unlike the IDE's factory, which returns a builder for a balloon around the
   * content.
   */
  open fun createBalloonBuilder(content: javax.swing.JComponent): BalloonBuilder = throw UnsupportedOperationException("Balloons are shown by the client")

  companion object {
    @JvmStatic fun getInstance(): JBPopupFactory = ApplicationManager.getApplication().getService(JBPopupFactory::class.java)
  }
}
