// Stand-in for the IDE host: the base of message bundles; a key the bundle does not hold comes back as the key itself.
package com.intellij

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

open class DynamicBundle(private val bundlePath: String) {
  private val bundle: ResourceBundle? by lazy {
    try {
      ResourceBundle.getBundle(bundlePath)
    }
    catch (e: MissingResourceException) {
      null
    }
  }

  fun getMessage(key: String, vararg params: Any?): String {
    val pattern = bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: return key
    return if (params.isEmpty()) pattern else MessageFormat.format(pattern, *params)
  }
}
