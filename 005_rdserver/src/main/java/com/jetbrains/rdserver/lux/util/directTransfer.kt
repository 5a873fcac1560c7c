package com.jetbrains.rdserver.lux.util

import com.jetbrains.rdserver.lux.awt.LuxWindowWithAdapter
import java.awt.Component
import javax.swing.SwingUtilities

/** Whether [component] lies in a window that the client sees through lux (drawn on the host and sent as is). */
fun isUnderDirectTransfer(component: Component): Boolean =
  (component as? LuxWindowWithAdapter ?: SwingUtilities.getWindowAncestor(component)) is LuxWindowWithAdapter
