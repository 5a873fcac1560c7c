/*
 * Opens the current project in a separate full IDE process started from this installation's
 * launcher. actionPerformed runs ActionPerformedCoroutine in the coroutine scope of an
 * application-level service, so the work is not tied to the action event. Any
 * IllegalStateException is logged as a warning instead of escaping the coroutine. startFullIde
 * checks for a project folder and an executable launcher before it starts the process.
 */
package com.jetbrains.thinclient.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path

/**
 * Opens the project of the embedded frontend in a full IDE process started from the same installation.
 */
internal class OpenFullIdeFromEmbeddedFrontendProcessAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    service<ActionScope>().coroutineScope.launch {
      try {
        ActionPerformedCoroutine(this@OpenFullIdeFromEmbeddedFrontendProcessAction, e).run()
      }
      catch (t: IllegalStateException) {
        LOG.warn("Cannot open the full IDE: ${t.message}")
      }
    }
  }

  /** Starts the installation's launcher with the project's folder; returns the started process. */
  suspend fun startFullIde(project: Project?): Process {
    // Both checks throw IllegalStateException, the type that actionPerformed catches.
    val basePath = checkNotNull(project?.basePath) { "No project folder to open" }
    val launcher = launcherPath()
    check(Files.isExecutable(launcher)) { "No launcher at $launcher" }
    // Starting a process can block, so it runs on the IO dispatcher; the child shares this
    // process's standard streams.
    return withContext(Dispatchers.IO) {
      ProcessBuilder(launcher.toString(), basePath).inheritIO().start()
    }
  }

  private fun launcherPath(): Path {
    val scriptName = ApplicationNamesInfo.getInstance().scriptName
    // A script name x gives x64.exe on Windows and x.sh elsewhere.
    val fileName = if (System.getProperty("os.name").startsWith("Windows")) "${scriptName}64.exe" else "$scriptName.sh"
    return Path.of(PathManager.getBinPath(), fileName)
  }

  @Service(Service.Level.APP)
  internal class ActionScope(val coroutineScope: CoroutineScope)

  companion object {
    private val LOG = logger<OpenFullIdeFromEmbeddedFrontendProcessAction>()
  }
}
