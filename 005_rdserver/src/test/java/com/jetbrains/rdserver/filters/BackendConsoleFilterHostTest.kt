/*
 * Tests the backend console filter host and its helpers on a project opened in a temporary folder.
 * A fresh application is created before each test and exited after it. The tests cover the host's
 * plugin registration and its failure when the service is created. They also check that the
 * protocol model is separate per client, and that tryRecoverKey finds a scheme's attribute key
 * from attribute values.
 */
package com.jetbrains.rdserver.filters

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSessionImpl
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rdserver.core.protocolModel
import java.awt.Color
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BackendConsoleFilterHostTest {
  @TempDir
  lateinit var projectDir: Path
  private lateinit var project: Project

  @BeforeEach
  fun openProject() {
    ApplicationManager.setApplication(ApplicationImpl())
    project = ProjectManager.getInstance().openProject(projectDir)
  }

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  /**
   * Each call creates a new ClientAppSession, so two calls give two distinct client sessions on
   * the same project.
   */
  private fun session(type: ClientType = ClientType.GUEST) = ClientProjectSessionImpl(ClientAppSession(type), project)

  @Test
  fun `a client's console filter host is registered and stops at its hidden string table`() {
    // The host is declared as a projectService for remote clients. This registration is what makes
    // session.getService find it.
    assertTrue(PluginDescriptor.entries("com.intellij.projectService").any {
      it["serviceImplementation"] == BackendConsoleFilterHost::class.java.name && it["client"] == "remote"
    })
    // Creating the service fails in class initialization with a StringIndexOutOfBoundsException as
    // the cause.
    val error = assertThrows(ExceptionInInitializerError::class.java) { session().getService(BackendConsoleFilterHost::class.java) }
    assertInstanceOf(StringIndexOutOfBoundsException::class.java, error.cause)
  }

  @Test
  fun `each client has its own protocol model of the project`() {
    val session = session()
    // Repeated reads on one session return the same model, while a controller session on the same
    // project gets another one.
    assertSame(session.protocolModel, session.protocolModel)
    assertNotSame(session.protocolModel, session(ClientType.CONTROLLER).protocolModel)
  }

  @Test
  fun `a key is recovered from the attributes the scheme gives it`() {
    val scheme = EditorColorsScheme()
    val link = TextAttributes(foregroundColor = Color.BLUE)
    scheme.setAttributes(CodeInsightColors.HYPERLINK_ATTRIBUTES, link)
    // The lookup matches by value: this new TextAttributes object with the same blue foreground
    // maps to HYPERLINK_ATTRIBUTES. Red attributes and null have no key.
    assertSame(CodeInsightColors.HYPERLINK_ATTRIBUTES, tryRecoverKey(scheme, TextAttributes(foregroundColor = Color.BLUE)))
    assertNull(tryRecoverKey(scheme, TextAttributes(foregroundColor = Color.RED)))
    assertNull(tryRecoverKey(scheme, null))
  }
}
