// Stand-in for the IDE host: colours of the UI theme.
package com.intellij.ui

import java.awt.Color

open class JBColor(rgb: Int) : Color(rgb) {
  companion object {
    @JvmField
    val MAGENTA: Color = JBColor(Color.MAGENTA.rgb)
  }
}
