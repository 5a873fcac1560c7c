// Stand-in for the IDE host: the sink a component fills with its data, shortcuts and providers.
package com.intellij.openapi.actionSystem

import java.awt.event.KeyEvent
import javax.swing.KeyStroke

/** Keeps the data a component hands out, by key. */
open class DataSink {
  val values: MutableMap<DataKey<*>, Any?> = LinkedHashMap()
  fun <T> set(key: DataKey<T>, value: T?) {
    values[key] = value
  }
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: DataKey<T>): T? = values[key] as T?
}

interface DeleteProvider
interface CopyProvider
interface CutProvider
interface PasteProvider

object PlatformDataKeys {
  @JvmField val DELETE_ELEMENT_PROVIDER = DataKey.create<DeleteProvider>("deleteElementProvider")
  @JvmField val COPY_PROVIDER = DataKey.create<CopyProvider>("copyProvider")
  @JvmField val CUT_PROVIDER = DataKey.create<CutProvider>("cutProvider")
  @JvmField val PASTE_PROVIDER = DataKey.create<PasteProvider>("pasteProvider")
  @JvmField val STATUS_BAR: DataKey<com.intellij.openapi.wm.StatusBar> = DataKey.create("STATUS_BAR")
}

class ShortcutSet(vararg val keyStrokes: KeyStroke)

object CommonShortcuts {
  @JvmField val ESCAPE = ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
  @JvmField val ENTER = ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
}
