// Stand-in for the IDE host: the protocol model of popups shown to a client and where they are placed.
package com.jetbrains.rd.ide.model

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
class BePopupPositionEditorContext(val textControlId: String) : BePopupPositionContext()
class BePopupPositionEditorAnchorContext(val anchor: BeEditorAnchor, val textControlId: String) : BePopupPositionContext()
class BePopupPositionScreenPointContext(val x: Int, val y: Int) : BePopupPositionContext()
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
