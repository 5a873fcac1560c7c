// Stand-in for the IDE host: the stages of the application's start.
package com.intellij.diagnostic

enum class LoadingState {
  APP_READY;

  @Volatile
  private var occurred = false

  fun isOccurred(): Boolean = occurred

  fun markOccurred() {
    occurred = true
  }
}
