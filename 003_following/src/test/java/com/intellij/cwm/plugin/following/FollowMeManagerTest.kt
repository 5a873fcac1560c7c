/*
 * Exercises FollowMeManager through a freshly opened project in each test: users are registered
 * against lifetimes and given colour buckets and properties, and followers are registered,
 * retargeted and removed. Manager calls go through onEdt because the manager rejects access from
 * any other thread; a new application is installed before each test and exited after it.
 */
package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.nio.file.Path
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FollowMeManagerTest {
  @TempDir
  lateinit var projectDir: Path
  private lateinit var manager: FollowMeManager
  private val alice = ClientId("alice")
  private val bob = ClientId("bob")

  @BeforeEach
  fun openProject() {
    ApplicationManager.setApplication(ApplicationImpl())
    manager = FollowMeManager.getInstance(ProjectManager.getInstance().openProject(projectDir))
  }

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  /**
   * Runs the action on the Swing event thread and waits for it; runCatching carries any exception
   * back so it is rethrown on the test thread, where assertThrows can see it.
   */
  private fun <T> onEdt(action: () -> T): T {
    var result: Result<T>? = null
    SwingUtilities.invokeAndWait { result = runCatching(action) }
    return result!!.getOrThrow()
  }

  @Test
  fun `users get different colour buckets and leave with their lifetime`() = onEdt {
    val aliceLifetime = LifetimeDefinition()
    manager.registerUser(aliceLifetime, alice, "alice")
    manager.registerUser(LifetimeDefinition(), bob, "bob")
    // The host is present as ClientId.localId without being registered here, so three distinct
    // buckets mean no two users share a colour.
    val buckets = listOf(ClientId.localId, alice, bob).map { manager.getUser(it).colorBucket }
    assertEquals(3, buckets.toSet().size)
    assertEquals("alice", manager.getUser(alice).name)
    assertTrue(manager.getUserProperties(RdUserId("alice"))!!.connected.value)

    manager.registerFollower(bob, alice)
    // Ending alice's lifetime removes her user, her properties and the follow from bob to her.
    aliceLifetime.terminate()
    assertNull(manager.users[alice])
    assertNull(manager.getUserProperties(RdUserId("alice")))
    assertTrue(manager.getFollowers(alice).isEmpty())
  }

  @Test
  fun `a follower is registered, retargeted to whom its target follows, and unregistered`() = onEdt {
    manager.registerUser(LifetimeDefinition(), alice, "alice")
    manager.registerUser(LifetimeDefinition(), bob, "bob")
    manager.registerFollower(alice, ClientId.localId)
    assertTrue(manager.isClientFollowingHost(alice))

    // bob follows alice, who follows the host, so bob's follow is retargeted to the host; both
    // then count as the host's followers, alice listed first.
    manager.registerFollower(bob, alice)
    assertTrue(manager.isFollowing(bob, ClientId.localId))
    assertEquals(listOf(alice, bob), manager.getFollowersWithoutHost(ClientId.localId))

    // The host and alice following each other is what counts as full sync; unregistering alice's
    // follow ends both checks.
    manager.registerFollower(ClientId.localId, alice)
    assertTrue(manager.isFullSyncBetweenHostAndClient(alice))
    manager.unregisterFollower(alice)
    assertFalse(manager.isClientFollowingHost(alice))
    assertFalse(manager.isFullSyncBetween(alice, ClientId.localId))
  }

  @Test
  fun `an unknown client is refused and access off the event thread fails`() {
    val error = assertThrows(IllegalStateException::class.java) { onEdt { manager.getUser(ClientId("nobody")) } }
    assertTrue(error.message!!.contains("isn't registered"))
    // Called straight from the test thread, even the host lookup fails the dispatch-thread check.
    assertThrows(IllegalStateException::class.java) { manager.getUser(ClientId.localId) }
  }
}
