// Stand-in for the IDE host: titled and named borders.
package com.intellij.ui.border

import java.awt.Insets
import javax.swing.border.Border
import javax.swing.border.EmptyBorder
import javax.swing.border.TitledBorder

class IdeaTitledBorder(title: String, val insideInsets: Insets, val outsideInsets: Insets) : TitledBorder(title)

/** A border known by [name]. */
class NamedBorder(val name: String, private val delegate: Border) : Border by delegate {
  constructor(name: String, insets: Insets) : this(name, EmptyBorder(insets))
}
