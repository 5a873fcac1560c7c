package com.jetbrains.thinclient

import com.intellij.DynamicBundle

/**
 * Messages of the split-mode frontend; a key the bundle does not hold comes back as the key itself.
 */
object PlatformFrontendSplitBundle : DynamicBundle("messages.PlatformFrontendSplitBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
