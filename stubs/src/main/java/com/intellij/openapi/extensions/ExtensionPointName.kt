// Stand-in for the IDE host: an extension point whose extensions are the plug-in descriptor's entries of its name.
package com.intellij.openapi.extensions

class ExtensionPointName<T : Any>(val name: String) {
  /** One instance of each registered `implementation`, created on first request and kept. */
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> by lazy {
    PluginDescriptor.entries(name).mapNotNull { it["implementation"] }.map { className ->
      Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance() as T
    }
  }
}
