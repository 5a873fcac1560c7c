// Stand-in for the IDE host: scaling helpers of the UI model DSL.
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.openapi.ui.popup.Balloon
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.ide.model.BeBalloonPosition

object BeUtil {
  /** A scaled size in unscaled units. */
  fun toBePosition(position: Balloon.Position?): BeBalloonPosition? = when (position) {
    Balloon.Position.below -> BeBalloonPosition.Below
    Balloon.Position.above -> BeBalloonPosition.Above
    Balloon.Position.atLeft -> BeBalloonPosition.AtLeft
    Balloon.Position.atRight -> BeBalloonPosition.AtRight
    null -> null
  }

  fun descale(value: Int): Int = Math.round(value / JBUI.scaleFactor)
}
