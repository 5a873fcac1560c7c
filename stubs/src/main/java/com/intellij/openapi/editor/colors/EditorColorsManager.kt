// Stand-in for the IDE host: the editor's color scheme and its font preferences.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

fun interface EditorColorsListener {
  fun globalSchemeChange(scheme: EditorColorsScheme?)
}

class FontPreferences(
  @Volatile var fontFamily: String = java.awt.Font.MONOSPACED,
  @Volatile var regularSubFamily: String? = null,
  @Volatile var boldSubFamily: String? = null,
) {
  private val sizes = java.util.concurrent.ConcurrentHashMap<String, Float>()

  fun getSize2D(fontFamily: String): Float = sizes[fontFamily] ?: DEFAULT_FONT_SIZE

  fun setSize2D(fontFamily: String, size: Float) {
    sizes[fontFamily] = size
  }

  companion object {
    const val DEFAULT_FONT_SIZE: Float = 13f
  }
}

class EditorColorsScheme {
  val fontPreferences: FontPreferences = FontPreferences()
  private val attributes = java.util.concurrent.ConcurrentHashMap<TextAttributesKey, com.intellij.openapi.editor.markup.TextAttributes>()

  fun getAttributes(key: TextAttributesKey): com.intellij.openapi.editor.markup.TextAttributes? = attributes[key]

  fun setAttributes(key: TextAttributesKey, value: com.intellij.openapi.editor.markup.TextAttributes) {
    attributes[key] = value
  }
}

class EditorColorsManager {
  /**
   * This stub keeps one fixed scheme for the whole run, and nothing in it publishes TOPIC. In the
   * IDE, the global scheme can be switched, which notifies EditorColorsListener subscribers.
   */
  val globalScheme: EditorColorsScheme = EditorColorsScheme()

  companion object {
    @JvmField
    val TOPIC: Topic<EditorColorsListener> = Topic("EditorColorsListener", EditorColorsListener::class.java)

    @JvmStatic
    fun getInstance(): EditorColorsManager = ApplicationManager.getApplication().getService(EditorColorsManager::class.java)
  }
}
