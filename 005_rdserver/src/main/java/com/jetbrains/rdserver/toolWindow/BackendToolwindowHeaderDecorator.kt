package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.wm.impl.InternalDecorator

/**
 * The panel around a backend tool window's content. The header (title, tab and gear actions) is drawn by the client
 * from the tool window model, so the host panel holds the content only.
 */
internal class BackendToolwindowHeaderDecorator(val toolWindow: BackendToolWindow) : InternalDecorator()
