// Stand-in for the IDE host: the look-and-feel settings and how text is drawn.
package com.intellij.ide.ui

import com.intellij.util.messages.Topic
import java.awt.RenderingHints

fun interface LafManagerListener {
  fun lookAndFeelChanged(source: Any?)

  companion object {
    @JvmField
    val TOPIC: Topic<LafManagerListener> = Topic("LafManagerListener", LafManagerListener::class.java)
  }
}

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

object UISettings {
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
