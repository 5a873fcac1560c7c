// Stand-in for the IDE host: fonts of a family by their sub-family names.
package com.intellij.openapi.editor.impl

import java.awt.Font

object FontFamilyService {
  /** The font of [family] in [style] and [size]; the sub-family named for the style is used when the system has it. */
  @JvmStatic
  fun getFont(family: String, regularSubFamily: String?, boldSubFamily: String?, style: Int, size: Float): Font {
    val subFamily = if (style and Font.BOLD != 0) boldSubFamily else regularSubFamily
    val name = subFamily?.let { "$family $it" }?.takeIf { Font(it, Font.PLAIN, 1).family != Font.DIALOG } ?: family
    return Font(name, style, 1).deriveFont(style, size)
  }
}
