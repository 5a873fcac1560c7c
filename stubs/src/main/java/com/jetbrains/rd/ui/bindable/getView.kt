// Stand-in for the IDE host: the Swing view a client makes of a control of the UI model.
package com.jetbrains.rd.ui.bindable

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel

/** A label for a label, a button for a link, else a panel; enabled state and tooltip follow the model while [lifetime] lives. */
fun BeControl.getView(lifetime: Lifetime): JComponent {
  val view: JComponent = when (this) {
    is BeLabel -> JLabel().also { label -> text.advise(lifetime) { label.text = it } }
    is BeLink -> JButton(text).also { it.addActionListener { clicked.fire() } }
    else -> BeControlsAccessibleJPanel()
  }
  enabled.advise(lifetime) { view.isEnabled = it }
  tooltip.advise(lifetime) { view.toolTipText = it }
  return view
}
