/*
 * Builds the project's follow-me manager on the project's lifetime and registers the host user on
 * the event dispatch thread during construction, blocking until that is done. Dispatch-thread
 * checks throw IllegalStateException on any other thread, and a retargeted following is only
 * logged.
 */
package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserModel

/** The project's follow-me manager, with the host registered as its first user. */
class FollowMeManagerImpl(project: Project) : FollowMeManager(project.lifetime) {
  init {
    application.invokeAndWait { initializeHostUser(project.lifetime) }
  }

  override fun assertIsDispatchThread() {
    check(application.isDispatchThread) { "Access is allowed from the event dispatch thread only" }
  }

  override fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel) {
    LOG.info("User `$who` follows `$transitiveFollowId`, whom '${whomUser.name}' follows")
  }

  companion object {
    private val LOG = Logger.getInstance(FollowMeManagerImpl::class.java)
  }
}
