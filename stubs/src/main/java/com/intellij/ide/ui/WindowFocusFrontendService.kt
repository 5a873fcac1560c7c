// Stand-in for the IDE host: whether the focus is in a window of the frontend (the client) rather than the host.
package com.intellij.ide.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service
class WindowFocusFrontendService {
  @Volatile
  var isFrontendFocused: Boolean = false

  companion object {
    @JvmStatic
    fun getInstance(): WindowFocusFrontendService = ApplicationManager.getApplication().getService(WindowFocusFrontendService::class.java)
  }
}
