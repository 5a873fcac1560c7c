// Stand-in for the IDE host: the protocol model of popups shown to a client and where they are placed.
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal

enum class BeComponentAnchor { TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT }

class BeEditorAnchor(val line: Int, val column: Int, val leansForward: Boolean)

/** The point [componentAnchor] of the component [component] at which the popup's [popupAnchor] is put. */
class BePopupRelativePoint(val component: UIElementId, val componentAnchor: BeComponentAnchor, val popupAnchor: BeComponentAnchor)

sealed class BePopupPositionContext
class BePopupPositionComponentContext(val point: BePopupRelativePoint) : BePopupPositionContext()
class BePopupPositionDataContextContext : BePopupPositionContext()
class BePopupPositionEditorContext(val textControlId: String, val position: BeBalloonPosition? = null) : BePopupPositionContext()
class BePopupPositionEditorAnchorContext(val anchor: BeEditorAnchor, val textControlId: String, val position: BeBalloonPosition? = null) : BePopupPositionContext()
class BePopupPositionEditorGutterContext(val line: Int, val textControlId: String, val position: BeBalloonPosition? = null) : BePopupPositionContext()
class BePopupPositionScreenPointContext(val x: Int, val y: Int, val position: BeBalloonPosition? = null) : BePopupPositionContext()
class BePopupPositionFocusContext : BePopupPositionContext()
class BePopupPositionActiveWindowContext(val projectId: String) : BePopupPositionContext()

/** A popup on the client: its content, title and place; the client sets [result] when it closes. */
class BeAbstractPopup(
  val content: BeControl,
  val title: String?,
  val context: BePopupPositionContext?,
  val isModal: Boolean,
  focusable: Boolean
) : BeControl() {
  init {
    this.focusable.set(focusable)
  }

  val result: IOptProperty<DialogResult> = OptProperty()
  val loaded: Signal<Unit> = Signal()
  val resize: Signal<BeControlSize> = Signal()
  /** Whether the model is connected to the client's protocol. */
  var isBound: Boolean = false
}

enum class BeBalloonPosition { Below, Above, AtLeft, AtRight }

class BeBalloonSettings(val title: String?)

/** A balloon on the client; the client hides it through [hideWithResult] (true for OK). */
class BeBalloon(val content: BeBehaviorControl, val settings: BeBalloonSettings) {
  val context: IOptProperty<BePopupPositionContext> = OptProperty()
  val hideWithResult: Signal<Boolean> = Signal()
  val updateLayout: Signal<Unit> = Signal()
}
