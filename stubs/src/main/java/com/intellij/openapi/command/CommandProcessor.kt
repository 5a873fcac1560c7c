// Stand-in for the IDE host: the command processor; it tells which command runs now.
package com.intellij.openapi.command

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

enum class UndoConfirmationPolicy { DEFAULT, REQUEST_CONFIRMATION, DO_NOT_REQUEST_CONFIRMATION }

@Service
open class CommandProcessor {
  @Volatile
  var currentCommandName: String? = null
  @Volatile
  var isUndoTransparentActionInProgress: Boolean = false

  companion object {
    @JvmStatic
    fun getInstance(): CommandProcessor = ApplicationManager.getApplication().getService(CommandProcessor::class.java)
  }
}
