package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime

/** A setting shown in the connection widget, with the value it is reset to. */
interface ConnectionConfigProperty<T> {
  val isDefault: Boolean

  fun reset()

  /** Runs [handler] with the new value on each later change while [lifetime] lives. */
  fun subscribeOnChange(lifetime: Lifetime, handler: (T) -> Unit)
}
