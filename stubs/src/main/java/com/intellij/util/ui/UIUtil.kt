// Stand-in for the IDE host: Swing helpers.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.SwingUtilities
import javax.swing.plaf.FontUIResource

object UIUtil {
  /** [font] with the fallback fonts of its logical family for the characters it lacks. */
  @JvmStatic
  fun getFontWithFallback(font: Font): FontUIResource =
    FontUIResource(javax.swing.text.StyleContext().getFont(font.family, font.style, font.size).deriveFont(font.size2D))

  @JvmStatic
  fun invokeLaterIfNeeded(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)
  }
}
