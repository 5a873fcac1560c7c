// Stand-in for the IDE host: scaling helpers of the UI model DSL.
package com.jetbrains.rd.ui.bedsl.util

import com.intellij.util.ui.JBUI

object BeUtil {
  /** A scaled size in unscaled units. */
  fun descale(value: Int): Int = Math.round(value / JBUI.scaleFactor)
}
