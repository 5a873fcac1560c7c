// Stand-in for the remote-development framework: ids of actions that have none registered, and presentation models.
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rd.ide.model.PresentationModel
import java.util.IdentityHashMap

/** A per-client service that gives each action without a registered id one of its own, the same each time. */
class DynamicActionsIdHolder {
  private val ids = IdentityHashMap<AnAction, String>()

  fun getOrCreateId(action: AnAction): String = synchronized(ids) {
    ids.getOrPut(action) { "dynamic." + action.javaClass.name + "." + ids.size }
  }
}

fun Presentation.toModel(action: AnAction): PresentationModel = PresentationModel(text ?: action.templateText, isEnabled, isVisible)
