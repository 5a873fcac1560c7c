// Stand-in for the IDE host: controls of the UI model that the backend sends to the client.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.ViewableList
import java.awt.Dimension
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import java.awt.Color
import javax.swing.Icon

enum class ValidationStates { validationPassed, validationWarning, validationError }

class BeValidationResult(val state: ValidationStates, val message: String? = null)

class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** A text fragment and its colour. */
class BeRichTextModel(val text: String, val color: Color?)

enum class ControlVisibility { Visible, Hidden, Collapsed }

abstract class BeControl {
  val enabled: IProperty<Boolean> = Property(true)
  val tooltip: IProperty<String?> = Property("")
  var margin: BeMargin? = null
  val visible: IProperty<ControlVisibility> = Property(ControlVisibility.Visible)
  val focusable: IProperty<Boolean> = Property(true)
  val controlId: IProperty<String> = Property("")
  val dataId: IOptProperty<Int> = OptProperty()
  var border: BeAbstractBorder? = null
  var preferredSize: Dimension? = null
  var minSize: Dimension? = null
  var maxSize: Dimension? = null
}

abstract class BeAbstractBorder

class BeEmptyBorder : BeAbstractBorder()

class BeTitledBorder(val title: String, val indent: Int, val margin: BeMargin) : BeAbstractBorder()

/** A text control; [shortcutIndex] is the mnemonic's position in the text, -1 for none. */
abstract class BeAbstractText : BeControl() {
  val shortcutIndex: IProperty<Int> = Property(-1)
}

class BeLabel(val multiline: Boolean) : BeAbstractText() {
  val text: IProperty<String> = Property("")

  constructor(text: String) : this(false) {
    this.text.set(text)
  }
}

class BeRichText(text: BeRichTextModel) : BeAbstractText() {
  val text: IProperty<BeRichTextModel> = Property(text)
}

class ValidationResult(val state: ValidationStates, val message: String? = null)

enum class ValidationStyle { Border, Balloon }

abstract class BeControlWithValidationOnProperty : BeControl() {
  val validationResult: IProperty<ValidationResult> = Property(ValidationResult(ValidationStates.validationPassed))
}

/** A drop-down list of [values]; the client picks one into [selected]. */
class BeComboBox(values: List<BeControl>, selected: BeControl) : BeControlWithValidationOnProperty() {
  val values: ViewableList<BeControl> = ViewableList<BeControl>().apply { addAll(values) }
  val selected: Property<BeControl> = Property(selected)
}

/** A combo box whose editor is [editor]; the client picks the index of one of [values]. */
class BeEditorComboBox(val editor: BeControl) : BeControlWithValidationOnProperty() {
  val values: ViewableList<BeControl> = ViewableList()
  val validationStyle: IProperty<ValidationStyle> = Property(ValidationStyle.Balloon)
  val selectedIndex: Property<Int> = Property(-1)
}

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

/** A list of [items]; the client tells which indices it chose in [chosen]. */
class BeList(items: List<BeControl>) : BeControl() {
  val items: ViewableList<BeControl> = ViewableList<BeControl>().apply { addAll(items) }
  val selectedIndex: Property<Int> = Property(-1)
  val chosen: Signal<List<Int>> = Signal()
}

/** A control that the client shows with its own behaviour around [control]. */
class BeBehaviorControl(val control: BeControl) : BeControl()
