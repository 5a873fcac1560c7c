// Stand-in for the IDE host: the application starters that the host runs by command name.
package com.intellij.openapi.application

import com.intellij.ide.CliResult

/**
 * Declares starter hooks and modality codes; defaults do nothing, except external command lines,
 * which throw.
 */
interface ApplicationStarter {
  val isHeadless: Boolean get() = true
  val requiredModality: Int get() = NOT_IN_EDT

  fun premain(args: List<String>) {}

  @Deprecated("Use ModernApplicationStarter.start")
  fun main(args: List<String>) {}

  fun canProcessExternalCommandLine(): Boolean = false

  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    throw UnsupportedOperationException("Class ${javaClass.name} must implement processExternalCommandLine")

  companion object {
    const val NOT_IN_EDT: Int = 0
    const val ANY_MODALITY: Int = 1
    const val NON_MODAL: Int = 2
  }
}

abstract class ModernApplicationStarter : ApplicationStarter {
  final override val requiredModality: Int get() = ApplicationStarter.NOT_IN_EDT

  abstract suspend fun start(args: List<String>)
}
