/*
 * Tests the Alt+Enter pieces the backend serves to a guest client. It covers building a menu for
 * an editor, converting intention previews to protocol models, and running an intention under a UI
 * marker. Each test gets a fresh application and a project opened in a temporary directory. These
 * are set up before every test and exited after it, so services do not carry over between tests.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSessionImpl
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiFile
import com.jetbrains.ide.model.popups.RdIntentionPreviewDiff
import com.jetbrains.ide.model.popups.RdIntentionPreviewEmpty
import com.jetbrains.ide.model.popups.RdIntentionPreviewHtml
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import java.nio.file.Path
import javax.swing.JPanel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class AltEnterMenuTest {
  @TempDir
  lateinit var projectDir: Path
  private lateinit var project: Project
  private val guest = ClientAppSession(ClientType.GUEST)

  @BeforeEach
  fun setUp() {
    // The application must be installed before ProjectManager is asked for, since the project is
    // opened through it.
    ApplicationManager.setApplication(ApplicationImpl())
    project = ProjectManager.getInstance().openProject(projectDir)
  }

  @AfterEach
  fun tearDown() = ApplicationManager.getApplication().exit(true, true, false)

  @Test
  fun `a client's Alt+Enter menu stops at the hidden table when it is created`() {
    val document = DocumentImpl("val x = 1", false)
    // This is a minimal editor that supplies only the document, a content component, the disposal
    // flag and a visual-to-logical mapping. The mapping copies line and column unchanged.
    val editor = object : UserDataHolderBase(), Editor {
      override val isDisposed = false
      override val document = document
      override fun getContentComponent() = JPanel()
      override fun visualToLogicalPosition(pos: VisualPosition) = LogicalPosition(pos.line, pos.column)
    }
    // Creating the menu for a guest's project session is expected to end in a LinkageError.
    assertThrows<LinkageError> { AltEnterMenu(ClientProjectSessionImpl(guest, project), editor) }
  }

  @Test
  fun `previews the client can show are converted, others are not`() {
    // EMPTY maps to the single empty model, so the test checks identity rather than equality.
    assertSame(RdIntentionPreviewEmpty, IntentionPreviewInfo.EMPTY.toRd())
    assertEquals("<b>x</b>", (IntentionPreviewInfo.Html("<b>x</b>").toRd() as RdIntentionPreviewHtml).html)
    val diff = IntentionPreviewInfo.CustomDiff("A.kt", "a", "b").toRd() as RdIntentionPreviewDiff
    assertEquals(listOf("A.kt", "a", "b"), listOf(diff.fileName, diff.originalText, diff.modifiedText))
    // A preview kind with no protocol form converts to null instead of throwing.
    assertNull(object : IntentionPreviewInfo {}.toRd())
  }

  @Test
  fun `an intention runs for the client under its marker`() {
    val action = object : IntentionAction {
      override val text = "Fix"
      override fun invoke(project: Project, editor: Editor?, file: PsiFile) {}
    }
    val helper = BackendFeelLuckyUiHelper.getInstance(guest)
    // The block reads the marker while it is active. The token wraps the action, which the cast on
    // the next line gets back.
    val marker = helper.executeWithUiInteractionMarker(IntentionActionFeelLuckyUiMarker.createToken(action)) { helper.currentMarker }
    assertSame(action, (marker as IntentionActionFeelLuckyUiMarker).action)
    // Once the block returns, no marker stays set on the helper.
    assertNull(helper.currentMarker)
  }
}
