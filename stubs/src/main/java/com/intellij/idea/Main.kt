// Stand-in for the IDE host's launcher: creates the application, finds the starter that the first
// argument names, runs its premain and start, and keeps running until the application exits.
package com.intellij.idea

import com.intellij.diagnostic.LoadingState
import com.intellij.ide.findStarter
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModernApplicationStarter
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking

object Main {
  @JvmStatic
  fun main(args: Array<String>) {
    val command = args.firstOrNull()
    val starter = command?.let { findStarter(it) }
    if (starter == null) {
      System.err.println("Usage: Main <command> [arguments]; no starter is registered for '${command ?: ""}'")
      exitProcess(1)
    }
    val application = ApplicationManager.getApplication() as ApplicationImpl
    LoadingState.APP_READY.markOccurred()
    val arguments = args.toList()
    starter.premain(arguments)
    runBlocking {
      @Suppress("DEPRECATION")
      if (starter is ModernApplicationStarter) starter.start(arguments) else starter.main(arguments)
    }
    application.waitForExit()
  }
}
