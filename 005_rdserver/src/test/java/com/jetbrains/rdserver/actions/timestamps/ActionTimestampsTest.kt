/*
 * Tests the timestamps that resolve backend data for actions. StatusBarTimestamp takes a client's
 * project session and an optional editor id, and returns status bar data for that project. It
 * includes the editor only when the id was bound under the same client. SuggestionTimestamp reads
 * PortForwardingSessionUtils.sessionsMap by UUID each time getData runs, so its result follows
 * later changes to the map.
 */
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingDataKeys
import com.jetbrains.rd.platform.codeWithMe.portForwarding.Suggestion
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost
import com.jetbrains.rdserver.portForwarding.utils.PortForwardingSessionUtils
import java.nio.file.Path
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ActionTimestampsTest {
  @TempDir
  lateinit var projectDir: Path

  /**
   * Builds a minimal project session for a client name. Two calls with the same name give separate
   * objects with equal ClientId values, and that equality is enough to find the bound editor.
   */
  private fun session(project: Project, client: String) = object : ClientProjectSession {
    override val clientId = ClientId(client)
    override val project = project
  }

  @Test
  fun `status bar timestamp gives the client's project and the editor it named`() {
    ApplicationManager.setApplication(ApplicationImpl())
    val project = ProjectManager.getInstance().openProject(projectDir)
    val editor = object : FileEditor { override val file = null }
    // The editor is bound under alice's session, so the id resolves only for lookups made as
    // alice.
    val id = BackendFileEditorHost.getInstance(session(project, "alice")).bind(editor)

    val bar = StatusBarTimestamp(session(project, "alice"), id).getData()!!
    assertSame(project, bar.getProject())
    assertSame(editor, bar.currentEditor)
    // Bob passes the same id but gets no editor, and alice with a null id gets none either. Both
    // still receive status bar data.
    assertNull(StatusBarTimestamp(session(project, "bob"), id).getData()!!.currentEditor)
    assertNull(StatusBarTimestamp(session(project, "alice"), null).getData()!!.currentEditor)
    assertEquals(PlatformDataKeys.STATUS_BAR.name, StatusBarTimestamp.NAME.dataId)
    ApplicationManager.getApplication().exit(true, true, false)
  }

  @Test
  fun `suggestion timestamp gives the suggestion open under its id`() {
    val id = UUID.randomUUID()
    val suggestion = Suggestion(8080)
    // sessionsMap is shared global state, so the test removes its entry at the end. After removal,
    // getData returns null, which shows the lookup happens on every call.
    PortForwardingSessionUtils.sessionsMap[id] = suggestion
    val timestamp = SuggestionTimestamp(id)
    assertSame(suggestion, timestamp.getData())
    assertEquals(id, timestamp.model.suggestionId)
    assertEquals(PortForwardingDataKeys.SUGGESTION.name, timestamp.key.dataId)
    PortForwardingSessionUtils.sessionsMap.remove(id)
    assertNull(timestamp.getData())
  }
}
