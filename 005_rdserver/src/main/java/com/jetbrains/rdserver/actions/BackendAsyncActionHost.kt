package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel

/** Updates action groups for a remote client: expands a group in an update session, then dumps what the session cached. */
class BackendAsyncActionHost(private val session: ClientAppSession) {
  private val converter = BackendActionConverter(session)

  suspend fun updateGroup(
    group: ActionGroup,
    options: BackendActionConverter.Options = BackendActionConverter.Options(),
  ): Triple<List<ActionIdAndPresentationModel>, List<GroupIdAndChildrenModel>, List<GroupIdAndChildrenModel>> {
    val updateSession = SuspendingUpdateSession()
    expand(updateSession, group)
    return dumpUpdateSessionCaches(updateSession, session, converter, options, group)
  }

  // asks the children of each visible group down the tree, updating each child
  private suspend fun expand(updateSession: SuspendingUpdateSession, group: ActionGroup) {
    for (child in updateSession.childrenSuspend(group)) {
      if (updateSession.presentationSuspend(child).isVisible && child is ActionGroup) expand(updateSession, child)
    }
  }
}
