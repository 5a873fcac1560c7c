// Stand-in for the IDE host: the dialog that shows an in-product notification by its id.
package com.intellij.ide.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import javax.swing.JOptionPane

class InProductNotificationDialog(private val project: Project?, val id: Int, val timestamp: Long) {
  fun show() {
    if (!java.awt.GraphicsEnvironment.isHeadless()) {
      JOptionPane.showMessageDialog(null, "Notification $id", "", JOptionPane.INFORMATION_MESSAGE)
    }
  }

  fun handleAction() {}

  companion object {
    @JvmStatic
    fun enabled(): Boolean = Registry.`is`("ide.in.product.notification.dialog")
  }
}
