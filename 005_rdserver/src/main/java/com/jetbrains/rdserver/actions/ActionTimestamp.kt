package com.jetbrains.rdserver.actions

/**
 * What an action was given at the time a client asked for it: [model] goes to the client, and [getData] gives
 * the data that the key [key] names when the action runs.
 */
abstract class ActionTimestamp<M : Any>(val key: ActionTimestampKey<*, M>, val model: M) {
  abstract fun getData(): Any?

  companion object {
    // Global mode switch shared with the lux host service; members take their regular path while it is off.
    @JvmStatic
    var isInstrumented: Boolean = false

    @JvmStatic
    val isNotInstrumented: Boolean get() = !isInstrumented
  }
}

/** Names the data (by its data key name) that timestamps of type [T] with models of type [M] give. */
class ActionTimestampKey<T : ActionTimestamp<M>, M : Any>(val dataId: String)
