// Stand-in for the IDE host: the progress bar control of the UI model and its colours.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

enum class BeProgressColor { Green, Yellow, Red }

class BeProgress(color: BeProgressColor = BeProgressColor.Green) {
  val color: IProperty<BeProgressColor> = Property(color)
}
