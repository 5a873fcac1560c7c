// Stand-in for the IDE host: sections of code that are not to be cancelled.
package com.intellij.openapi.progress

object Cancellation {
  private val nonCancelableDepth = ThreadLocal.withInitial { 0 }

  @JvmStatic
  fun isInNonCancelableSection(): Boolean = nonCancelableDepth.get() > 0

  /** Enters a section where cancellation is not checked; closing the token leaves it. */
  @JvmStatic
  fun withNonCancelableSection(): AutoCloseable {
    nonCancelableDepth.set(nonCancelableDepth.get() + 1)
    return AutoCloseable { nonCancelableDepth.set(nonCancelableDepth.get() - 1) }
  }
}
