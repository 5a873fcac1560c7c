// Stand-in for the IDE host: extensions that switch the debugger to split mode (sessions run on the backend, shown by the frontend).
package com.intellij.xdebugger.impl

import com.intellij.openapi.extensions.PluginDescriptor

interface XDebuggerSplitModeEnabler {
  fun useSplitDebuggerMode(): Boolean

  companion object {
    const val EP_NAME: String = "com.intellij.xdebugger.splitModeEnabler"

    /** The debugger runs in split mode when a registered enabler asks for it. */
    fun isSplitDebuggerMode(): Boolean = PluginDescriptor.entries(EP_NAME).any {
      (Class.forName(it["implementation"]).getDeclaredConstructor().newInstance() as XDebuggerSplitModeEnabler).useSplitDebuggerMode()
    }
  }
}
