// Stand-in for the IDE host: the runtime's extra services; font metrics are read through AWT.
package com.jetbrains

import java.awt.Font
import java.awt.font.FontRenderContext

object JBR {
  interface FontMetricsAccessor {
    fun getMetrics(font: Font, context: FontRenderContext): java.awt.FontMetrics
    fun codePointWidth(metrics: java.awt.FontMetrics, codePoint: Int): Float
  }

  private class AwtFontMetricsAccessor : FontMetricsAccessor {
    override fun getMetrics(font: Font, context: FontRenderContext): java.awt.FontMetrics = ContextFontMetrics(font, context)

    override fun codePointWidth(metrics: java.awt.FontMetrics, codePoint: Int): Float =
      metrics.font.getStringBounds(String(Character.toChars(codePoint)), metrics.fontRenderContext).width.toFloat()
  }

  private class ContextFontMetrics(font: Font, private val context: FontRenderContext) : java.awt.FontMetrics(font) {
    override fun getFontRenderContext(): FontRenderContext = context
  }

  /**
   * Built on plain AWT in this stub, so every runtime gets an accessor; the JetBrains Runtime API
   * gives null where the service is unsupported.
   */
  @JvmStatic
  fun getFontMetricsAccessor(): FontMetricsAccessor = AwtFontMetricsAccessor()
}
