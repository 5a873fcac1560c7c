// Stand-in for the IDE host: read actions that wait for a condition; the stand-in's documents are always committed.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

class ReadConstraint private constructor(val project: Project) {
  companion object {
    fun withDocumentsCommitted(project: Project): ReadConstraint = ReadConstraint(project)
  }
}

/** Runs [action] in a read action once [constraints] hold. */
suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T =
  ApplicationManager.getApplication().runReadAction(action)
