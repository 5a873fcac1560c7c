// Stand-in for the IDE host: builders of UI model controls.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeAbstractBorder
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeRichTextModel
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeValidationResult
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import java.awt.Dimension
import javax.swing.Icon

/** A text box whose text and [property] follow each other. */
fun textBox(property: IProperty<String>, lifetime: Lifetime): BeTextBox {
  val textBox = BeTextBox(Property(property.value))
  property.advise(lifetime) { textBox.text.set(it) }
  textBox.text.advise(lifetime) { property.set(it) }
  return textBox
}

/** Checks the text with [rule] now and on each change. */
fun BeTextBox.withValidationRule(lifetime: Lifetime, rule: (String) -> ValidationCheckResult): BeTextBox {
  text.advise(lifetime) {
    val result = rule(it)
    validationResult.set(BeValidationResult(result.states, result.message))
  }
  return this
}

fun horizontalGrid(init: BeGrid.() -> Unit): BeGrid = BeGrid().apply(init)

fun BeGrid.setElement(control: BeControl) {
  elements.clear()
  elements.add(control)
}

fun <T : BeControl> T.withMargin(margin: BeMargin): T = apply { this.margin = margin }

fun richText(text: BeRichTextModel): BeRichText = BeRichText(text)

fun label(text: String): BeLabel = BeLabel(text)

fun icon(lifetime: Lifetime, icon: IProperty<Icon>): BeIcon = BeIcon(icon)

fun <T : BeControl> T.withBorder(border: BeAbstractBorder): T = apply { this.border = border }

fun <T : BeControl> T.withPreferredSize(width: Int, height: Int): T = apply { preferredSize = Dimension(width, height) }

fun <T : BeControl> T.withMinSize(width: Int, height: Int): T = apply { minSize = Dimension(width, height) }

fun <T : BeControl> T.withMaxSize(width: Int, height: Int): T = apply { maxSize = Dimension(width, height) }

/** A combo box over [values] showing [selected]; a pick by the client goes to [onSelected], [presentation] maps a value to its view. */
fun combobox(lifetime: Lifetime, values: List<BeControl>, selected: BeControl, id: String,
             onSelected: (BeControl) -> Unit, presentation: (BeControl) -> BeControl): BeComboBox {
  val box = BeComboBox(values, presentation(selected))
  box.controlId.set(id)
  box.selected.change.advise(lifetime) { onSelected(it) }
  return box
}

/** The text of a label or rich text control, else null. */
fun BeControl.getText(): String? = when (this) {
  is BeLabel -> text.value
  is BeRichText -> text.value.text
  else -> null
}
