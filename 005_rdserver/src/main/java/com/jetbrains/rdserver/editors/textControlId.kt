package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/** The id of the text control that shows an editor on the client, once the editor is bound to one. */
val TEXT_CONTROL_ID_KEY: Key<String> = Key.create("rdserver.textControlId")

fun getTextControlId(editor: Editor): String? = editor.getUserData(TEXT_CONTROL_ID_KEY)

val Editor.textControlId: String?
  @JvmName("textControlIdOf") get() = getUserData(TEXT_CONTROL_ID_KEY)

/** What keeps an editor in step with its text control on the client. */
class EditorSynchronizer(val editor: Editor) {
  val textControlId: String? get() = editor.textControlId
}

object BackendEditorHost {
  /** The synchronizer of [editor], when the editor is shown on a client. */
  fun getSynchronizer(editor: Editor): EditorSynchronizer? = if (editor.textControlId != null) EditorSynchronizer(editor) else null

  /** The text control [editor] is shown in, or null when no client shows it. */
  fun getTextControlId(editor: Editor): String? = editor.textControlId
}
