// Stand-in for the IDE host: data keys, the sink a component fills with its data, shortcuts and providers.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

class DataKey<T>(val name: String) {
  override fun toString(): String = name
}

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

object CommonDataKeys {
  @JvmField val PROJECT = DataKey<Project>("project")
  @JvmField val VIRTUAL_FILE = DataKey<VirtualFile>("virtualFile")
  @JvmField val VIRTUAL_FILE_ARRAY = DataKey<Array<VirtualFile>>("virtualFileArray")
}

object PlatformCoreDataKeys {
  @JvmField val SELECTED_ITEM = DataKey<Any>("selectedItem")
  @JvmField val SELECTED_ITEMS = DataKey<Array<out Any>>("selectedItems")
}

object PlatformDataKeys {
  @JvmField val DELETE_ELEMENT_PROVIDER = DataKey<DeleteProvider>("deleteElementProvider")
  @JvmField val COPY_PROVIDER = DataKey<CopyProvider>("copyProvider")
  @JvmField val CUT_PROVIDER = DataKey<CutProvider>("cutProvider")
  @JvmField val PASTE_PROVIDER = DataKey<PasteProvider>("pasteProvider")
}

class ShortcutSet(vararg val keyStrokes: KeyStroke)

object CommonShortcuts {
  @JvmField val ESCAPE = ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
  @JvmField val ENTER = ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
}
