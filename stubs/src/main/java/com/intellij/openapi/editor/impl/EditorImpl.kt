// Stand-in for the IDE host: an editor with its component geometry.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import java.awt.Point

interface EditorImpl : Editor {
  fun xyToLogicalPosition(point: Point): LogicalPosition
}
