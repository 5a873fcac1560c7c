// Stand-in for the IDE host: popup captions.
package com.intellij.ui

import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel

open class CaptionPanel : JPanel()

/**
 * Both icons are stored but never shown, unlike the IDE's title panel, which puts them on its
 * label.
 */
class TitlePanel(val regular: Icon?, val inactive: Icon?) : CaptionPanel() {
  private val label = JLabel().also { add(it) }
  fun setText(text: String) { label.text = text }
  fun getText(): String? = label.text
}
