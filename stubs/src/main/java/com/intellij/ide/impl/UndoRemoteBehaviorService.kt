// Stand-in for the IDE host: the switches of undo for remote clients, read from the registry.
package com.intellij.ide.impl

import com.intellij.openapi.util.registry.Registry

class UndoRemoteBehaviorService {
  companion object {
    @JvmStatic
    fun debugExperimentalFrontendUndo(): Boolean = Registry.get("undo.frontend.debug").asBoolean(false)

    @JvmStatic
    fun isBackendFallbackEnabled(): Boolean = Registry.get("undo.backend.fallback").asBoolean(false)
  }
}
