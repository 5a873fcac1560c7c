// Stand-in for the IDE host: a document over a fixed text, split into lines at '\n'.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.UserDataHolderBase

class DocumentImpl(text: CharSequence, @Suppress("UNUSED_PARAMETER") forUseInNonAWTThread: Boolean) : UserDataHolderBase(), Document {
  override val charsSequence: CharSequence = text.toString()
  /**
   * Lines are split only at '\n', and '\r' is accepted unchecked, whereas the IDE's DocumentImpl
   * rejects text containing '\r' by default.
   */
  private val lineStarts: IntArray = (listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }).toIntArray()
  var isWritable: Boolean = true
    private set

  fun setReadOnly(readOnly: Boolean) {
    isWritable = !readOnly
  }

  override val textLength: Int get() = charsSequence.length
  override val lineCount: Int get() = lineStarts.size
  override fun getLineStartOffset(line: Int): Int = lineStarts[line]
  override fun getLineEndOffset(line: Int): Int = if (line + 1 < lineStarts.size) lineStarts[line + 1] - 1 else textLength
}
