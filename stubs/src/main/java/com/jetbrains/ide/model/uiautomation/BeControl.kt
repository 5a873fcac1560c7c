// Stand-in for the IDE host: controls of the UI model that the backend sends to the client.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import java.awt.Color
import javax.swing.Icon

enum class ValidationStates { validationPassed, validationWarning, validationError }

class BeValidationResult(val state: ValidationStates, val message: String? = null)

class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** A text fragment and its colour. */
class BeRichTextModel(val text: String, val color: Color?)

abstract class BeControl {
  val enabled: IProperty<Boolean> = Property(true)
  val tooltip: IProperty<String> = Property("")
  var margin: BeMargin? = null
}

class BeLabel(val text: String) : BeControl()

class BeRichText(val text: BeRichTextModel) : BeControl()

class BeIcon(val icon: IProperty<Icon>) : BeControl()

class BeTextBox(val text: IProperty<String>) : BeControl() {
  val validationResult: IProperty<BeValidationResult> = Property(BeValidationResult(ValidationStates.validationPassed))
}

/** A link to [url] or, when that is null, to an action run on [clicked]. */
class BeLink(val text: String, val url: String?) : BeControl() {
  val clicked: Signal<Unit> = Signal()
}

class BeGrid : BeControl() {
  val elements: MutableList<BeControl> = mutableListOf()
}
