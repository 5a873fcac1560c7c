// Stand-in for the IDE host: reads XML text into a JDOM element.
package com.intellij.openapi.util

import java.io.StringReader
import org.jdom.Element
import org.jdom.input.SAXBuilder

object JDOMUtil {
  @JvmStatic
  fun load(text: String): Element = SAXBuilder().build(StringReader(text)).rootElement
}
