// Stand-in for the IDE host: the application service that shows editor hints; this stand-in shows none.
package com.intellij.codeInsight.hint

import com.intellij.openapi.application.ApplicationManager

class HintManager {
  /** Hides the hints shown; the stand-in shows no hints, so there is none to hide. */
  fun hideAllHints() {}

  companion object {
    @JvmStatic
    fun getInstance(): HintManager = ApplicationManager.getApplication().getService(HintManager::class.java)
  }
}
