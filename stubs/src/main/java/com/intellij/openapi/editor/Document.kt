// Stand-in for the IDE host: the text of a file being edited.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolder

interface Document : UserDataHolder {
  val charsSequence: CharSequence
  val textLength: Int
  val lineCount: Int
  fun getLineStartOffset(line: Int): Int
  /** The offset of the end of [line], before its line break. */
  fun getLineEndOffset(line: Int): Int
}
