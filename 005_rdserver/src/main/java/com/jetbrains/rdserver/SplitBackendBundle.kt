package com.jetbrains.rdserver

import com.intellij.DynamicBundle

/**
 * Messages of the split-mode backend; a key the bundle does not hold comes back as the key itself.
 */
object SplitBackendBundle : DynamicBundle("messages.SplitBackendBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
