/*
 * Starts the full IDE for an action event's project from a suspending call, rethrowing any
 * IllegalStateException through the rethrowable property.
 */
package com.jetbrains.thinclient.actions

import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Runs [OpenFullIdeFromEmbeddedFrontendProcessAction.startFullIde]
 * for the project of the given [AnActionEvent].
 */
internal class ActionPerformedCoroutine(private val action: OpenFullIdeFromEmbeddedFrontendProcessAction, private val event: AnActionEvent) {
  suspend fun run() {
    try {
      action.startFullIde(event.project)
    }
    catch (e: IllegalStateException) {
      throw e.rethrowable
    }
  }

  private val IllegalStateException.rethrowable: IllegalStateException
    get() {
      // Returns the receiver itself, so run rethrows the original exception instance.
      return this
    }
}
