// Stand-in for the IDE host: the console's link support; here only its line text helper.
package com.intellij.execution.impl

import com.intellij.openapi.editor.Document

object EditorHyperlinkSupport {
  /** The text of line [lineIndex], with its line break when [includeEol] and the line has one. */
  @JvmStatic
  fun getLineText(document: Document, lineIndex: Int, includeEol: Boolean): String {
    val end = document.getLineEndOffset(lineIndex)
    val withEol = includeEol && end < document.textLength
    return document.charsSequence.subSequence(document.getLineStartOffset(lineIndex), if (withEol) end + 1 else end).toString()
  }
}
