// Stand-in for the IDE host: an editor and its positions.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolder
import javax.swing.JComponent

class VisualPosition(val line: Int, val column: Int, val leansRight: Boolean = false)

class LogicalPosition(val line: Int, val column: Int, val leansForward: Boolean = false)

interface Editor : UserDataHolder {
  val isDisposed: Boolean
  val document: Document
  fun getContentComponent(): JComponent
  fun visualToLogicalPosition(pos: VisualPosition): LogicalPosition
}
