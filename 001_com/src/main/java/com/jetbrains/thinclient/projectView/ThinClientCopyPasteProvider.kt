package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.CopyProvider
import com.intellij.openapi.actionSystem.CutProvider
import com.intellij.openapi.actionSystem.DeleteProvider
import com.intellij.openapi.actionSystem.PasteProvider

/** Copy, cut, paste and delete of the project view; [cutMarker] holds the ids of the nodes cut and not yet pasted. */
object ThinClientCopyPasteProvider : DeleteProvider, CopyProvider, CutProvider, PasteProvider {
  val cutMarker: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()
}
