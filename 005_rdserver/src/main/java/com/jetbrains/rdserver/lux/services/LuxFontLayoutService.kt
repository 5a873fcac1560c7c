package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.editor.impl.view.FontLayoutService

/**
 * The font layout service of a remote development host: it wraps the service it replaces, to which it hands layout.
 */
class LuxFontLayoutService(val delegate: FontLayoutService) : FontLayoutService()
