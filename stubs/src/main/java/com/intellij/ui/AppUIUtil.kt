// Stand-in for the IDE host: UI helpers of the application.
package com.intellij.ui

import java.awt.RenderingHints

object AppUIUtil {
  /** The fractional metrics hint of the UI outside the editor: on where the system asks for it. */
  @JvmStatic
  fun getAdjustedFractionalMetricsValue(): Any =
    if (System.getProperty("idea.ui.fractional.metrics").toBoolean()) RenderingHints.VALUE_FRACTIONALMETRICS_ON
    else RenderingHints.VALUE_FRACTIONALMETRICS_OFF
}
