package com.jetbrains.thinclient.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.Solution

/**
 * The solution model of each project opened in the client, made on first request and kept for the project's life.
 */
object ProjectSolutions {
  private val SOLUTION_KEY: Key<Solution> = Key.create("ThinClientSolution")

  fun getSolution(project: Project): Solution = synchronized(project) {
    project.getUserData(SOLUTION_KEY) ?: Solution().also { project.putUserData(SOLUTION_KEY, it) }
  }
}
