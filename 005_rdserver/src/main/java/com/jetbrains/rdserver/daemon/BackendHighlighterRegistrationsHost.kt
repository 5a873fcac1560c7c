package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.rd.ide.model.HighlighterPropertiesModel
import com.jetbrains.rd.ide.model.TextAttributesKeyModel

/** Registers backend highlighters with clients; gives the properties a highlighter has unless told otherwise. */
class BackendHighlighterRegistrationsHost {
  companion object {
    /** The platform's layer of syntax highlighting. */
    private const val SYNTAX_LAYER = 2000

    /** Properties of a highlighter of [key]: syntax layer, not growing at either end. */
    fun createDefaultProperties(key: TextAttributesKey): HighlighterPropertiesModel =
      HighlighterPropertiesModel(SYNTAX_LAYER, greedyToLeft = false, greedyToRight = false)
  }
}

/** The key as the client knows it: by its external name. */
fun TextAttributesKey.toModel(): TextAttributesKeyModel = TextAttributesKeyModel(externalName)
