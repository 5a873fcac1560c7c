// Stand-in for the IDE host: the platform's message bundle of the split mode.
package com.jetbrains.rd.platform.codeWithMe

import java.text.MessageFormat
import java.util.ResourceBundle

object PlatformSplitBundle {
  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(ResourceBundle.getBundle("messages.PlatformSplitBundle").getString(key), *params)
}
