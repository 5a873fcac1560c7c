// Stand-in for the IDE host: the default starter, which opens the folders among its arguments as projects.
package com.intellij.idea

import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.components.ComponentManagerImpl
import kotlinx.coroutines.CoroutineScope

open class IdeStarter : ModernApplicationStarter() {
  override val isHeadless: Boolean get() = false

  override suspend fun start(args: List<String>) {
    val app = ApplicationManager.getApplication()
    // The publisher is a listener with empty methods, so appFrameCreated reaches no one, unlike
    // the IDE's message-bus publisher.
    val publisher = object : AppLifecycleListener {}
    openProjectIfNeeded(args, app, (app as ComponentManagerImpl).coroutineScope, publisher)
  }

  protected open suspend fun openProjectIfNeeded(args: List<String>, app: Application, coroutineScope: CoroutineScope,
                                                 publisher: AppLifecycleListener) {
    publisher.appFrameCreated(args)
    val result = processExternalCommandLine(args, null)
    if (result.exitCode() != 0) {
      result.message()?.let { System.err.println(it) }
    }
  }

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    CommandLineProcessor.processExternalCommandLine(args, currentDirectory).future.await()
}
