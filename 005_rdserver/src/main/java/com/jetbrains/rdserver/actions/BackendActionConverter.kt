package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.ide.model.ActionModel

/** Turns the actions of [session] into the models it registers them by, under the ids the update dump gives them. */
class BackendActionConverter(private val session: ClientAppSession) {
  /** How actions are converted. */
  class Options

  /** The model of [action]; none for an empty action, which stands in place of another. */
  @Suppress("UNUSED_PARAMETER")
  fun createModel(action: AnAction, options: Options): ActionModel? {
    if (action is EmptyAction) return null
    val id = (action as? CompositeIdWrapperGroup)?.id
             ?: BackendActionIdProvider.getId(action, session)
             ?: (action as? ActionWithMergeId)?.mergeId
             ?: session.getService(DynamicActionsIdHolder::class.java).getOrCreateId(action)
    return ActionModel(id, action is ActionGroup)
  }
}
