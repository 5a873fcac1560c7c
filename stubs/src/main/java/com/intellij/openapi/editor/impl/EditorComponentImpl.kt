// Stand-in for the IDE host: the Swing component of an editor.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import javax.swing.JComponent

abstract class EditorComponentImpl : JComponent() {
  abstract val editor: Editor
}
