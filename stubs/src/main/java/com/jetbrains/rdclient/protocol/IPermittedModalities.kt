// Stand-in for the IDE host: the modal states under which a client keeps handling protocol messages.
package com.jetbrains.rdclient.protocol

import java.awt.Dialog
import java.awt.Window

class IPermittedModalities {
  /** The modal dialogs (null: no modal dialog) under which protocol messages are handled. */
  val permitted: MutableSet<Dialog?> = mutableSetOf(null)

  fun allowPumpProtocolUnderCurrentModality() {
    permitted.add(Window.getWindows().filterIsInstance<Dialog>().lastOrNull { it.isModal && it.isShowing })
  }

  companion object {
    private val instance = IPermittedModalities()

    @JvmStatic
    fun getInstance(): IPermittedModalities = instance
  }
}
