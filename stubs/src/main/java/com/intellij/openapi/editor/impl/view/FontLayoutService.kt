// Stand-in for the IDE host: the service that measures text for editor layout, replaceable as a whole.
package com.intellij.openapi.editor.impl.view

abstract class FontLayoutService {
  companion object {
    @Volatile
    private var instance: FontLayoutService = DefaultFontLayoutService()

    @JvmStatic
    fun getInstance(): FontLayoutService = instance

    @JvmStatic
    fun setInstanceInternal(service: FontLayoutService) {
      instance = service
    }
  }
}

class DefaultFontLayoutService : FontLayoutService()
