// Stand-in for the IDE host: handles a command line: a starter's command or folders to open as projects.
package com.intellij.ide

import com.intellij.openapi.project.ProjectManager
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class CommandLineProcessorResult(val future: Deferred<CliResult>)

object CommandLineProcessor {
  @JvmStatic
  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CommandLineProcessorResult {
    val starter = args.firstOrNull()?.let { findStarter(it) }
    val result = when {
      starter != null && starter.canProcessExternalCommandLine() -> starter.processExternalCommandLine(args, currentDirectory)
      starter != null -> CliResult(1, "Command '${args.first()}' cannot process an external command line")
      else -> openProjects(args, currentDirectory)
    }
    return CommandLineProcessorResult(CompletableDeferred(result))
  }

  private fun openProjects(args: List<String>, currentDirectory: String?): CliResult {
    for (arg in args.filterNot { it.startsWith("-") }) {
      val path = (currentDirectory?.let { Paths.get(it).resolve(arg) } ?: Paths.get(arg)).toAbsolutePath()
      // Any argument that is not a folder fails the whole call here; the platform opens a plain
      // file in an editor.
      if (!Files.isDirectory(path)) return CliResult(1, "Cannot open $path: not a folder")
      ProjectManager.getInstance().openProject(path)
    }
    return CliResult.OK
  }
}
