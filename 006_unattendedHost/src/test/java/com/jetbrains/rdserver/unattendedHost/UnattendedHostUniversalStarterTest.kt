/*
 * Tests the remote-dev host starter end to end, each test on a fresh application. startHost runs
 * the starter as at launch and reads the listening port from the unattended mode direct link.
 * assertListensAndOpened then checks three things: a socket connects, the temp folder is the only
 * open project, and the app is in remote-dev host mode. Other tests cover stripping of arguments
 * and the no-lobby starter failing in its class initializer.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.findStarter
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class UnattendedHostUniversalStarterTest {
  @TempDir
  lateinit var projectDir: Path

  @BeforeEach
  fun newApplication() = ApplicationManager.setApplication(ApplicationImpl())

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  /** Runs the starter the way the launcher does and returns the port that unattended mode listens on. */
  private fun startHost(vararg options: String): Int {
    // The starter name leads and the project folder comes last. premain runs before start, the
    // same order used at launch.
    val args = listOf("remoteDevHost", *options, projectDir.toString())
    val starter = findStarter(args[0]) as ModernApplicationStarter
    starter.premain(args)
    runBlocking { starter.start(args) }
    val link = UnattendedModeManagerImpl.getInstance().remoteDevDirectLink()!!
    // Takes the digits between a colon and '#', so a link containing :5990# gives 5990. With no
    // match, the !! throws.
    return Regex(":(\\d+)#").find(link)!!.groupValues[1].toInt()
  }

  private fun assertListensAndOpened(port: Int) {
    Socket("127.0.0.1", port).use { assertTrue(it.isConnected) }
    // Both sides go through toRealPath, so a temp folder reached through a link still equals the
    // project's base path.
    assertEquals(listOf(projectDir.toRealPath().toString()),
                 ProjectManager.getInstance().openProjects.map { Path.of(it.basePath!!).toRealPath().toString() })
    assertTrue(AppMode.isRemoteDevHost())
  }

  @Test
  fun `port 0 listens on a free port and the delegate opens the project`() {
    val port = startHost("-p", "0")
    assertTrue(port > 0)
    assertListensAndOpened(port)
  }

  @Test
  fun `a fixed port on a bind address is the port listened on`() {
    // Binding port 0 and closing the socket at once gives a port that was free a moment ago, for
    // the host to bind.
    val free = ServerSocket(0).use { it.localPort }
    assertEquals(free, startHost("-p", free.toString(), "-l", "127.0.0.1"))
    assertListensAndOpened(free)
  }

  @Test
  fun `the remote-dev options are stripped and the rest is kept`() {
    // Options that take a value lose their value too, as with -p 5990 and --sshLinkUser me.
    // Options without one, such as --acceptEULA, go alone.
    assertEquals(listOf("open", "/some/project"),
                 UnattendedStarterUtil.stripRemoteDevArguments(
                   listOf("-p", "5990", "open", "--sshLinkUser", "me", "/some/project", "--acceptEULA")))
  }

  @Test
  fun `the no-lobby starter is registered and stops at its hidden string table`() {
    val error = assertThrows(ExceptionInInitializerError::class.java) { findStarter("cwmHostNoLobby") }
    assertTrue(error.cause is StringIndexOutOfBoundsException)
  }
}
