// Stand-in for the IDE host: the modal entities (modal dialogs) that are open now, the innermost last.
package com.intellij.openapi.application.impl

import java.awt.Dialog
import java.awt.Window

object LaterInvocator {
  @JvmStatic
  fun getCurrentModalEntities(): Array<Any> =
    Window.getWindows().filter { it is Dialog && it.isModal && it.isShowing }.toTypedArray<Any>()
}
