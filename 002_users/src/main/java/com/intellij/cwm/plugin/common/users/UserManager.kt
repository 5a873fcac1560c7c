/*
 * Holds the reactive state of a shared session's users for one project: who is present, who can be
 * connected to, who follows, the current user, the lead and whether the session is on. Subclasses
 * supply jumping, following and lookup. registerUser fills users and connectableUsers for the span
 * of a lifetime. createUserActions turns the abstract operations into menu actions for any user
 * other than me, when the subclass allows them.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UnattendedHostControlSessionModel
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

/** The users of a shared session as one side sees them: who is here, who follows whom, and the actions on a user. */
abstract class UserManager(protected val project: Project) {
  protected val serviceLifetime: Lifetime = project.lifetime

  val users: ViewableList<RdUserModel> = ViewableList()
  val connectableUsers: ViewableList<ConnectableUser> = ViewableList()
  val followersList: ViewableList<RdUserModel> = ViewableList()

  /**
   * Subclasses write through the mutable Property, and outside code sees only the read-only view
   * me.
   */
  protected val meProperty: Property<RdUserModel?> = Property(null)
  val me: IPropertyView<RdUserModel?> get() = meProperty

  protected val leadProperty: Property<RdUserModel?> = Property(null)
  val lead: IPropertyView<RdUserModel?> get() = leadProperty
  /**
   * The setter is protected, so a subclass may swap the whole Property rather than its value;
   * anyone holding the old Property then stops seeing changes.
   */
  var recentLead: Property<RdUserModel?> = Property(null)
    protected set

  protected val sessionEnabledProperty: Property<Boolean> = Property(false)
  val sessionEnabled: IPropertyView<Boolean> get() = sessionEnabledProperty

  /**
   * When false, createUserActions returns no actions for any user.
   */
  abstract val cwmActionsAllowed: Boolean

  /** Adds [user] while [lifetime] lives; the user whose id is the current client's becomes [me]. */
  protected fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    users.addUnique(lifetime, user)
    // Each registration wraps the user in a new ConnectableUser whose flag starts at false.
    connectableUsers.addUnique(lifetime, ConnectableUser(user, Property(false)))
    // Only the entry whose client id value equals the current client's becomes me. If users A and
    // B register and only B matches, me is B.
    if (user.userId.clientIdValue == ClientId.current.value) {
      meProperty.value = user
      // The check keeps me from being cleared when an earlier user's lifetime ends after a later
      // registration has already replaced it.
      lifetime.onTermination { if (meProperty.value == user) meProperty.value = null }
    }
  }

  abstract fun jumpTo(user: RdUserModel)
  abstract fun startFollowing(user: RdUserModel)
  abstract fun stopFollowing()
  abstract fun requestFollowing(user: RdUserModel, force: Boolean)
  abstract fun requestStopFollowing(user: RdUserModel)
  abstract fun getUserById(id: RdUserId): RdUserModel?
  abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

  open fun createUserActions(user: RdUserModel): List<AnAction> =
    if (!cwmActionsAllowed || user == me.value) emptyList()
    else listOf(
      userAction("Jump to ${user.name}") { jumpTo(user) },
      userAction("Follow ${user.name}") { startFollowing(user) },
      userAction("Ask ${user.name} to follow you") { requestFollowing(user, false) },
    )

  /** Asks the host's control session to disconnect [user]. */
  protected fun createKickAction(controlSession: UnattendedHostControlSessionModel, user: RdUserModel): AnAction =
    userAction("Disconnect ${user.name}") { controlSession.kickUser.fire(user.userId) }

  /**
   * The event is ignored, so each action acts only on the user its lambda captured, and the text
   * is the action's label.
   */
  private fun userAction(text: String, action: () -> Unit) = object : AnAction(text) {
    override fun actionPerformed(e: AnActionEvent) = action()
  }
}

/** Whether this is the user of the session's host. */
val RdUserModel.isHost: Boolean
  get() = userId.clientIdValue == ClientId.localId.value
