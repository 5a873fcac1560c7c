package com.jetbrains.rdserver.filters

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes

/** The key whose attributes in [scheme] are [attributes]; null when there are none or no key has them. */
internal fun tryRecoverKey(scheme: EditorColorsScheme, attributes: TextAttributes?): TextAttributesKey? {
  attributes ?: return null
  return TextAttributesKey.getAllKeys().sortedBy { it.externalName }.firstOrNull { scheme.getAttributes(it) == attributes }
}
