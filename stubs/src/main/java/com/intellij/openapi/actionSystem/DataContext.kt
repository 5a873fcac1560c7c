// Stand-in for the IDE host: data contexts and their keys.
package com.intellij.openapi.actionSystem

import java.awt.Component

class DataKey<T> private constructor(val name: String) {
  companion object {
    /**
     * Each call makes a new key compared by identity, while the IDE gives one shared key per name.
     */
    @JvmStatic fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}

fun interface DataContext {
  fun <T> getData(key: DataKey<T>): T? = getData(key.name) as T?
  fun getData(dataId: String): Any?
}

object PlatformCoreDataKeys {
  @JvmField val CONTEXT_COMPONENT: DataKey<Component> = DataKey.create("contextComponent")
  @JvmField val SELECTED_ITEM: DataKey<Any> = DataKey.create("selectedItem")
  @JvmField val SELECTED_ITEMS: DataKey<Array<out Any>> = DataKey.create("selectedItems")
}

fun interface DataProvider {
  fun getData(dataId: String): Any?
}

object CommonDataKeys {
  @JvmField val PROJECT: DataKey<com.intellij.openapi.project.Project> = DataKey.create("project")
  @JvmField val VIRTUAL_FILE: DataKey<com.intellij.openapi.vfs.VirtualFile> = DataKey.create("virtualFile")
  @JvmField val VIRTUAL_FILE_ARRAY: DataKey<Array<com.intellij.openapi.vfs.VirtualFile>> = DataKey.create("virtualFileArray")
}
