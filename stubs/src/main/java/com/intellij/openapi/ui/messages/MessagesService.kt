// Stand-in for the IDE host: message dialogs; shown with Swing's option pane.
package com.intellij.openapi.ui.messages

import com.intellij.openapi.project.Project
import javax.swing.Icon
import javax.swing.JOptionPane

open class MessagesService {
  /**
   * doNotAskOption is ignored here; the IDE shows it as a checkbox.
   */
  open fun showMessageDialog(project: Project?, message: String?, title: String?, options: Array<String>,
                             icon: Icon?, doNotAskOption: Any?): Int =
    JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, icon,
                                 options, options.firstOrNull())

  companion object {
    @JvmStatic
    fun getInstance(): MessagesService =
      com.intellij.openapi.application.ApplicationManager.getApplication().getService(MessagesService::class.java)
  }
}
