/*
 * Tests per-client tool windows registered through BackendServerToolWindowManager. A BeToolWindow
 * model links each tool window to its client. Showing or activating the tool window on the backend
 * updates the model's state, and setting that state from the model side shows the window. Content
 * comes from the factory the first time the window is shown, and only once. Lookups and the active
 * state apply only to the client that owns the window. Each test opens a project on a fresh
 * application, and the AfterEach hook ends the lifetime before exiting.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import com.jetbrains.ide.model.uiautomation.BeTextLabel
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.nio.file.Path
import javax.swing.JLabel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BackendToolWindowTest {
  @TempDir
  lateinit var projectDir: Path
  private lateinit var project: Project
  private val lifetime = LifetimeDefinition()
  private val client = ClientId("guest")

  /**
   * Available only while the current ClientId is the guest. It counts content creations, so tests
   * can see that content is created lazily and only once.
   */
  private val factory = object : ToolWindowFactory {
    var contentsCreated = 0
    override fun shouldBeAvailable(project: Project) = ClientId.current == client
    override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
      contentsCreated++
      toolWindow.contentManager.addContent(ContentFactory.getInstance().createContent(JLabel("Log"), "Log", false))
    }
  }

  @BeforeEach
  fun openProject() {
    ApplicationManager.setApplication(ApplicationImpl())
    project = ProjectManager.getInstance().openProject(projectDir)
  }

  @AfterEach
  fun exit() {
    lifetime.terminate()
    ApplicationManager.getApplication().exit(true, true, false)
  }

  /**
   * Registers an "Events" tool window for the guest, anchored at the bottom. It returns the model
   * as well, so a test can drive state as the client would.
   */
  private fun register(): Pair<BackendToolWindow, BeToolWindow> {
    val session = object : ClientProjectSession {
      override val clientId = client
      override val project = this@BackendToolWindowTest.project
    }
    val model = BeToolWindow(BeToolWindowPosition.Bottom, canCloseContents = true, sideTool = false, title = BeTextLabel("Events"))
    val manager = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager
    return manager.registerToolWindow(session, "Events", model, factory, lifetime) to model
  }

  @Test
  fun `a client's tool window is created, shown with its content on demand and activated`() {
    val (toolWindow, model) = register()
    assertTrue(toolWindow.isAvailable)
    assertEquals(ToolWindowAnchor.BOTTOM, toolWindow.anchor)
    assertEquals("Events", toolWindow.stripeTitle)
    // Registration alone creates no content and leaves the tool window hidden.
    assertEquals(0, factory.contentsCreated)
    assertFalse(toolWindow.isVisible)

    // Showing sets the model state to Shown and creates the content. The title then comes from the
    // content's name, "Log".
    toolWindow.show(null)
    assertEquals(BeToolWindowState.Shown, model.state.valueOrNull)
    assertEquals(1, factory.contentsCreated)
    assertEquals("Log", toolWindow.title)
    assertFalse(toolWindow.isActive)

    // Activating moves the model state to Active.
    toolWindow.activate(null, true, false)
    assertEquals(BeToolWindowState.Active, model.state.valueOrNull)
    assertTrue(toolWindow.isActive)
    // Another client sees no active "Events" tool window, so the active state belongs to one
    // client.
    assertFalse(ClientId.withClientId(ClientId("other")) { (ToolWindowManager.getInstance(project) as BackendServerToolWindowManager).isActiveToolWindow("Events") })

    toolWindow.hide(null)
    assertFalse(toolWindow.isVisible)
    assertFalse(toolWindow.isActive)
    // Hiding keeps the content, so it is not created again.
    assertEquals(1, factory.contentsCreated)
  }

  @Test
  fun `the client showing the tool window creates its content, and removing it disposes it`() {
    val (toolWindow, model) = register()
    val manager = ToolWindowManager.getInstance(project)
    // Setting the state on the model, as the client does, shows the window and creates its content
    // without a backend show call.
    model.state.set(BeToolWindowState.Shown)
    assertEquals(1, factory.contentsCreated)
    assertSame(toolWindow, ClientId.withClientId(client) { manager.getToolWindow("Events") })
    // Outside the guest's ClientId the name resolves to nothing.
    assertNull(manager.getToolWindow("Events"))

    // Removing disposes the tool window and unregisters it even for its own client.
    toolWindow.remove()
    assertTrue(toolWindow.isDisposed)
    assertNull(ClientId.withClientId(client) { manager.getToolWindow("Events") })
  }
}
