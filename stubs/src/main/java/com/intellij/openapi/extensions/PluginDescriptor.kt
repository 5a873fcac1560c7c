// Stand-in for the IDE host: reads the plug-in descriptors (META-INF/plugin.xml) on the class path.
package com.intellij.openapi.extensions

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** One entry of an `<extensions>` block: its qualified tag name and its attributes. */
class ExtensionEntry(val name: String, val attributes: Map<String, String>) {
  operator fun get(attribute: String): String? = attributes[attribute]
}

object PluginDescriptor {
  val extensions: List<ExtensionEntry> by lazy { load() }

  /** The entries of the `<actions>` blocks, named by their tag (action, group...). */
  val actions: List<ExtensionEntry> by lazy { load("actions") }

  fun entries(qualifiedName: String): List<ExtensionEntry> = extensions.filter { it.name == qualifiedName }

  private fun load(blockTag: String = "extensions"): List<ExtensionEntry> {
    val result = ArrayList<ExtensionEntry>()
    val urls = PluginDescriptor::class.java.classLoader.getResources("META-INF/plugin.xml")
    for (url in urls) {
      val document = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
      val blocks = document.getElementsByTagName(blockTag)
      for (i in 0 until blocks.length) {
        val block = blocks.item(i) as Element
        val ns = block.getAttribute("defaultExtensionNs")
        val children = block.childNodes
        for (j in 0 until children.length) {
          val child = children.item(j) as? Element ?: continue
          val attributes = LinkedHashMap<String, String>()
          for (k in 0 until child.attributes.length) {
            val attribute = child.attributes.item(k)
            attributes[attribute.nodeName] = attribute.nodeValue
          }
          val name = if (ns.isEmpty()) child.tagName else "$ns.${child.tagName}"
          result.add(ExtensionEntry(name, attributes))
        }
      }
    }
    return result
  }
}
