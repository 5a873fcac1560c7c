package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Dialog

/** The adapter of a host dialog shown through lux. */
class LuxDialogAdapter(val dialog: Dialog, lifetime: Lifetime) : LuxComponentAdapter(dialog, lifetime) {
  val isModal: Boolean get() = dialog.isModal
}
