// Stand-in for the IDE host: the protocol models of a highlighter's text attributes key and its properties.
package com.jetbrains.rd.ide.model

data class TextAttributesKeyModel(val externalName: String)

data class HighlighterPropertiesModel(val layer: Int, val greedyToLeft: Boolean, val greedyToRight: Boolean)
