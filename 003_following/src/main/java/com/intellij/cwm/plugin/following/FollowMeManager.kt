/*
 * Keeps a reactive registry of session users and of who follows whom, exposing each map read-only
 * to listeners. Registering a user picks a color bucket, creates properties whose connected flag
 * mirrors that user's connectable entry, and ties all cleanup to the given lifetime. When that
 * lifetime ends, the bucket is freed and follow links from and to the user are dropped. A new
 * follow link is redirected one level, so following someone who already follows a third user
 * points at that third user and notifies the subclass. Most methods first run the subclass's
 * dispatch-thread check.
 */
package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.cwm.plugin.common.users.ConnectableUser
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rdserver.BackendUserSettings

abstract class FollowMeManager(private val lifetime: Lifetime) {
  val users: IViewableMap<ClientId, RdUserModel>
    get() = myUsers

  val connectableUsers: IViewableMap<ClientId, ConnectableUser>
    get() = myConnectableUsers

  /**
   * Returns the connectable users that are connected at the time of access
   */
  fun getConnectedUsers(): Map<ClientId, ConnectableUser> {
    // Builds a snapshot, so users connecting or disconnecting afterwards do not change the
    // returned map.
    return myConnectableUsers.toMap().filterValues { it.connected.value }
  }

  val userProperties: IViewableMap<RdUserId, RdUserProperties>
    get() = myUserProperties

  val followers: IViewableMap<ClientId, ClientId>
    get() = myFollowers

  private var nextId = 0

  private val myUsers: ViewableMap<ClientId, RdUserModel> = ViewableMap()

  private val myUserProperties: ViewableMap<RdUserId, RdUserProperties> = ViewableMap()

  /**
   * [key] follows [value] user.
   */
  private val myFollowers: ViewableMap<ClientId, ClientId> = ViewableMap()
  /**
   * Must be declared after myUsers, whose value this initializer reads; each user added there
   * appears here wrapped with connected starting as true, and removals flow through for the
   * manager's lifetime.
   */
  private val myConnectableUsers = ViewableMap<ClientId, ConnectableUser>().also {
    myUsers.flowInto(lifetime, it) { user -> ConnectableUser(user, Property(true)) }
  }
  val telephonyUsersCounter: OptProperty<Int> = OptProperty(0)

  /**
   * A list rather than a set, so two users may share a bucket; termination removes just one
   * occurrence.
   */
  private val occupiedColorBuckets: MutableList<Int> = mutableListOf()

  companion object {
    private val LOG = Logger.getInstance(FollowMeManager::class.java)

    fun getInstance(project: Project) = project.service<FollowMeManager>()
  }

  protected abstract fun assertIsDispatchThread()

  protected abstract fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel)

  protected fun initializeHostUser(lifetime: Lifetime) {
    registerUser(lifetime, ClientId.localId, BackendUserSettings.getHostUserName())
  }

  fun registerUser(lifetime: Lifetime, clientId: ClientId, userName: String) {
    assertIsDispatchThread()
    assert(clientId !in users) { "User $clientId already registered" }

    val newBucket = CodeWithMeColors.calculateColorBucketForUser(userName, occupiedColorBuckets)
    occupiedColorBuckets.add(newBucket)

    val id = RdUserId(clientId.value)
    val properties = RdUserProperties()

    // Installed before the user is added, so the connectable entry created at the myUsers write
    // below is seen here and its connected flag is bound into these properties until that entry or
    // this lifetime ends; keys are compared by raw value because the map uses ClientId while
    // properties use RdUserId.
    connectableUsers.view(lifetime) { connectableUserLifetime, event ->
      if (event.key.value == id.clientIdValue) {
        event.value.connected.flowInto(connectableUserLifetime, properties.connected)
      }
    }
    myUserProperties[id] = properties

    myUsers[clientId] = RdUserModel(id, userName, newBucket)
    LOG.debug { "Registered user $userName, client ${clientId.value}" }

    lifetime.onTermination {
      assertIsDispatchThread()

      // Relies on assert, which only runs when JVM assertions are enabled; cleanup proceeds either
      // way.
      val userRegistered = clientId in users
      assert(userRegistered) { "User ${clientId.value} is not registered" }
      LOG.debug { "Unregistered user $userName, client ${clientId.value}" }

      occupiedColorBuckets.remove(newBucket)

      myUsers.remove(clientId)
      myUserProperties.remove(id)

      // remove clientId mapping to the disconnected clientId
      myFollowers.remove(clientId)
      // remove all mappings where we follow the disconnected clientId
      for ((key, value) in followers.toList()) {
        if (value == clientId) {
          myFollowers.remove(key)
        }
      }
    }
  }

  fun getUser(clientId: ClientId): RdUserModel {
    assertIsDispatchThread()
    // Throws IllegalStateException rather than returning null for an unknown user.
    return users[clientId] ?: error("User with id $clientId isn't registered")
  }

  fun getUserProperties(rdUserId: RdUserId): RdUserProperties? {
    assertIsDispatchThread()
    return userProperties[rdUserId]
  }

  @Deprecated(message = "Do not use. To be removed after ClientId -> RdUserId")
  fun getUserProperties(clientId: ClientId): RdUserProperties {
    assertIsDispatchThread()
    return userProperties[RdUserId(clientId.value)] ?: error("User with id $clientId isn't registered")
  }

  /**
   * [whom] is followed by [who].
   */
  fun registerFollower(who: ClientId, whom: ClientId) {
    assertIsDispatchThread()
    assert(who != whom) { "Cannot follow itself for the user with id $who" }
    val whoUser = getUser(who)
    val whomUser = getUser(whom)

    LOG.info("User '${whoUser.name}' `$who` is following '${whomUser.name}' `$whom")

    // Read before the write below so the target's own link is captured. Example: B follows C, then
    // A follows B; A is stored as following C and the callback gets (C, A, B's model). Only one
    // level is resolved.
    val transitiveFollow = followers[whom]

    myFollowers[who] = whom

    // if whom follows someone else, who follows that user instead
    if (transitiveFollow != null && transitiveFollow != who) {
      myFollowers[who] = transitiveFollow
      onFollowingRetargeted(transitiveFollow, who, whomUser)
    }
  }

  fun unregisterFollower(who: ClientId) {
    assertIsDispatchThread()
    val user = getUser(who)
    LOG.info("User '${user.name}' `$who` unregister")
    myFollowers.remove(who)
  }

  fun isHostFollowingClient(whom: ClientId): Boolean {
    return isFollowing(ClientId.localId, whom)
  }

  fun isClientFollowingHost(who: ClientId): Boolean {
    return isFollowing(who, ClientId.localId)
  }

  fun isFollowing(who: ClientId, whom: ClientId): Boolean {
    // Checks only the direct link; a follow reached through a chain is not counted.
    val followed = followers[who] ?: return false
    return followed == whom
  }

  fun isFullSyncBetween(user1: ClientId, user2: ClientId): Boolean {
    if (!isFollowing(user1, user2)) return false
    return isFollowing(user2, user1)
  }

  fun isFullSyncBetweenHostAndClient(client: ClientId): Boolean {
    if (!isFollowing(ClientId.localId, client)) return false
    return isFollowing(client, ClientId.localId)
  }

  fun getFollowers(whom: ClientId): List<ClientId> {
    // Scans every follow link, so cost grows with the number of followers.
    return followers.entries.filter { it.value == whom }.map { it.key }.toList()
  }

  fun getFollowersWithoutHost(whom: ClientId): List<ClientId> {
    return getFollowers(whom).filter { it != ClientId.localId }.toList()
  }
}
