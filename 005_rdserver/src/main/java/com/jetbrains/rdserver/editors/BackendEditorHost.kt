package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.TextControlId

/** Links the editors shown to clients with the text controls the clients show them in. */
class BackendEditorHost {
  companion object {
    private val TEXT_CONTROL_ID = Key.create<TextControlId>("BackendEditorHost.textControlId")

    fun bind(editor: Editor, textControlId: TextControlId) = editor.putUserData(TEXT_CONTROL_ID, textControlId)

    /** The text control [editor] is shown in, or null when no client shows it. */
    fun getTextControlId(editor: Editor): TextControlId? = editor.getUserData(TEXT_CONTROL_ID)
  }
}
