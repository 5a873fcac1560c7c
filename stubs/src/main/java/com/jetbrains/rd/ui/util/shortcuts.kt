// Stand-in for the IDE host: the text of shortcuts as a client shows them.
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.ShortcutSet
import java.awt.event.KeyEvent

/** Each key stroke as modifiers and key joined by '+', e.g. "Ctrl+Shift+F". */
fun ShortcutSet.getStringPresentation(): List<String> = keyStrokes.map { stroke ->
  listOf(KeyEvent.getModifiersExText(stroke.modifiers), KeyEvent.getKeyText(stroke.keyCode)).filter { it.isNotEmpty() }.joinToString("+")
}
