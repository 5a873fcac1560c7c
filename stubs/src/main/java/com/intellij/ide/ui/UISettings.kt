// Stand-in for the IDE host: the look-and-feel settings and how text is drawn.
package com.intellij.ide.ui

import java.awt.RenderingHints

enum class AntialiasingType(val hint: Any) {
  SUBPIXEL(RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB),
  GREYSCALE(RenderingHints.VALUE_TEXT_ANTIALIAS_ON),
  OFF(RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

  companion object {
    /** The text antialiasing hint of the editor or of the rest of the UI. */
    @JvmStatic
    fun getKeyForCurrentScope(inEditor: Boolean): Any =
      (if (inEditor) UISettings.editorAntialiasing else UISettings.ideAntialiasing).hint
  }
}

class UISettings {
  companion object {
    @Volatile
    var ideAntialiasing: AntialiasingType = AntialiasingType.GREYSCALE
    @Volatile
    var editorAntialiasing: AntialiasingType = AntialiasingType.GREYSCALE
    @Volatile
    var editorFractionalMetrics: Boolean = false

    @JvmStatic
    fun getEditorFractionalMetricsHint(): Any =
      if (editorFractionalMetrics) RenderingHints.VALUE_FRACTIONALMETRICS_ON else RenderingHints.VALUE_FRACTIONALMETRICS_OFF
  }
}
