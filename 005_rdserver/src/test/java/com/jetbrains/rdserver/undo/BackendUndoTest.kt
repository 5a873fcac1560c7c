/*
 * Tests the backend's per-project and per-client services around undo. The undo services are
 * expected to fail while initialising. A client's file editor host and its file bindings should
 * give stable ids. Markup suppression should last while any suppressing lifetime lives, and each
 * client session should have its own patch engine. Every test gets a fresh application and a
 * project in a temporary directory.
 */
package com.jetbrains.rdserver.undo

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSessionImpl
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.command.impl.UndoSpy
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.daemon.BackendMarkupSuppressors
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost
import com.jetbrains.rdserver.requests.getEngine
import com.jetbrains.rdserver.vfs.bind
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BackendUndoTest {
  @TempDir
  lateinit var projectDir: Path
  private lateinit var project: Project
  private val session = ClientAppSession(ClientType.GUEST)

  @BeforeEach
  fun openProject() {
    ApplicationManager.setApplication(ApplicationImpl())
    project = ProjectManager.getInstance().openProject(projectDir)
  }

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  @Test
  fun `the undo manager and the undo spy are registered and stop at their hidden string tables`() {
    // Both lookups are expected to fail with ExceptionInInitializerError.
    assertThrows(ExceptionInInitializerError::class.java) { UndoManager.getInstance(project) }
    assertThrows(ExceptionInInitializerError::class.java) { project.getService(UndoSpy::class.java) }
  }

  @Test
  fun `a client's file editors keep their ids`() {
    val projectSession = ClientProjectSessionImpl(session, project)
    val host = BackendFileEditorHost.getInstance(projectSession)
    val editor = object : FileEditor { override val file = VirtualFile("a.txt") }
    val id = host.bind(editor)
    // Binding the same editor twice returns the same id rather than a new one.
    assertEquals(id, host.bind(editor))
    assertSame(editor, host.getEditor(id))
    // An id one past the bound one has no editor, so the lookup returns null.
    assertNull(host.getEditor(RdFileEditorId(id.id + 1)))
    assertSame(host, BackendFileEditorHost.getInstance(projectSession))
  }

  @Test
  fun `a valid file binds to its id, an invalid one to none`() {
    val file = VirtualFile("a.txt")
    assertEquals(RdFileId(file.id), file.bind(session))
    // Once the file is marked invalid, bind returns null instead of an id.
    file.isValid = false
    assertNull(file.bind(session))
  }

  @Test
  fun `markup stays suppressed until every suppressing lifetime ends`() {
    val suppressor = BackendMarkupSuppressors.getInstance(session).globalSuppressor
    val first = LifetimeDefinition()
    val second = LifetimeDefinition()
    suppressor.suppress(first.lifetime, "undo")
    suppressor.suppress(second.lifetime, "redo")
    // Ending only the first lifetime leaves the second suppression in force; suppression lifts
    // only after both have ended.
    first.terminate()
    assertTrue(suppressor.isSuppressed)
    second.terminate()
    assertFalse(suppressor.isSuppressed)
  }

  @Test
  fun `each client has its own patch engine`() {
    val other = ClientAppSession(ClientType.GUEST)
    // Repeated calls on one session return the same engine, while a second guest session gets a
    // different one.
    assertSame(session.getEngine(), session.getEngine())
    assertNotSame(session.getEngine(), other.getEngine())
  }
}
