package com.jetbrains.rdserver.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.ide.model.BeBalloonPosition
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ide.model.BePopupRelativePoint
import com.jetbrains.rd.ui.bindable.ConverterStorage
import java.awt.Dimension

object BeBackendContextProvider {
  /**
   * Where the client puts a popup (of [size]) or a balloon (at [position] of the point) shown at [point]: at a corner of the point's component when the client has that
   * component and the point is its top or bottom left corner; else at the screen point, when the component is on screen.
   */
  fun getPointContext(session: ClientAppSession, point: RelativePoint, size: Dimension? = null, position: BeBalloonPosition? = null): BePopupPositionContext? {
    val component = point.component
    val componentId = ConverterStorage.getComponentId(component, session)
    if (componentId != null && point.point.x == 0) {
      val anchor = when (point.point.y) {
        0 -> BeComponentAnchor.TOP_LEFT
        component.height -> BeComponentAnchor.BOTTOM_LEFT
        else -> null
      }
      if (anchor != null) {
        return BePopupPositionComponentContext(BePopupRelativePoint(UIElementId(componentId.toString()), anchor, BeComponentAnchor.TOP_LEFT))
      }
    }
    if (!component.isShowing) return null
    val screen = point.screenPoint
    return BePopupPositionScreenPointContext(screen.x, screen.y, position)
  }

}
