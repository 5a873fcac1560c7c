// Stand-in for the IDE host: mnemonics of a component tree; the stand-in has no mnemonic handling to set up.
package com.intellij.openapi

import java.awt.Component

object MnemonicHelper {
  @JvmStatic
  fun init(component: Component) {
  }
}
