/*
 * Drives the action that opens a full IDE against a fake installation: a temporary home whose
 * bin/idea.sh writes its arguments to a file, with idea.home.path pointed at that home. One test
 * fires the registered action and waits for the launcher's output to be the project folder. The
 * other runs the action's coroutine directly and expects IllegalStateException in two cases:
 * without a project, and with a home that has no launcher. Each test gets a new application and
 * exits it afterwards.
 */
package com.jetbrains.thinclient.actions

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.ProjectManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions

class OpenFullIdeFromEmbeddedFrontendProcessActionTest {
  @TempDir
  lateinit var dir: Path

  @BeforeEach
  fun newApplication() = ApplicationManager.setApplication(ApplicationImpl())

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  @Test
  fun `the registered action starts the installation's launcher with the project folder`() {
    // createDirectories returns home/bin, so parent is the home folder that the launcher sits
    // under.
    val home = Files.createDirectories(dir.resolve("home/bin")).parent
    val out = dir.resolve("args.txt")
    val launcher = home.resolve("bin/idea.sh")
    // The script writes a .tmp file and then moves it, so the polling loop never reads a
    // half-written file. Kotlin leaves $@ literal because @ cannot start a template, so the shell
    // expands it to the launcher's arguments.
    Files.writeString(launcher, "#!/bin/sh\necho \"$@\" > '$out.tmp' && mv '$out.tmp' '$out'\n")
    Files.setPosixFilePermissions(launcher, PosixFilePermissions.fromString("rwxr-xr-x"))
    val project = ProjectManager.getInstance().openProject(Files.createDirectory(dir.resolve("project")))
    val oldHome = System.getProperty("idea.home.path")
    // The action finds the installation through idea.home.path, so the old value is saved and put
    // back in finally.
    System.setProperty("idea.home.path", home.toString())
    try {
      ActionManager.getInstance().getAction("OpenFullIdeFromEmbeddedFrontendProcess")!!.actionPerformed(AnActionEvent(project))
      // The launcher runs in another process, so the test polls every 20 ms for up to 10 seconds;
      // if the file never appears, readString below throws.
      val deadline = System.currentTimeMillis() + 10_000
      while (!Files.exists(out) && System.currentTimeMillis() < deadline) Thread.sleep(20)
      assertEquals(project.basePath, Files.readString(out).trim())
    }
    finally {
      if (oldHome == null) System.clearProperty("idea.home.path") else System.setProperty("idea.home.path", oldHome)
      project.dispose()
    }
  }

  @Test
  fun `without a project or a launcher the coroutine fails`() = runBlocking {
    val action = OpenFullIdeFromEmbeddedFrontendProcessAction()
    // A null project alone must make run throw IllegalStateException.
    assertThrows<IllegalStateException> { ActionPerformedCoroutine(action, AnActionEvent(null)).run() }
    val project = ProjectManager.getInstance().openProject(Files.createDirectory(dir.resolve("p")))
    val oldHome = System.getProperty("idea.home.path")
    // This home is the bare temp folder, holding only the project p and no bin/idea.sh, so the
    // launcher is what is missing.
    System.setProperty("idea.home.path", dir.toString())
    try {
      val e = assertThrows<IllegalStateException> { ActionPerformedCoroutine(action, AnActionEvent(project)).run() }
      assertTrue(e.message!!.startsWith("No launcher"))
    }
    finally {
      if (oldHome == null) System.clearProperty("idea.home.path") else System.setProperty("idea.home.path", oldHome)
      project.dispose()
    }
  }
}
