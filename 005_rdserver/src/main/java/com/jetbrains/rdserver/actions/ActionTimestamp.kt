package com.jetbrains.rdserver.actions

abstract class ActionTimestamp {
  companion object {
    // Global mode switch shared with the lux host service; members take their regular path while it is off.
    @JvmStatic
    var isInstrumented: Boolean = false

    @JvmStatic
    val isNotInstrumented: Boolean get() = !isInstrumented
  }
}
