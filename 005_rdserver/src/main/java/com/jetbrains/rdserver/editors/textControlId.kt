package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/** The id of the text control that shows an editor on the client, once the editor is bound to one. */
val TEXT_CONTROL_ID_KEY: Key<String> = Key.create("rdserver.textControlId")

fun getTextControlId(editor: Editor): String? = editor.getUserData(TEXT_CONTROL_ID_KEY)
