// Stand-in for the IDE host: follows where a balloon or popup points.
package com.intellij.util.ui

import com.intellij.ui.awt.RelativePoint
import java.awt.Component

abstract class PositionTracker<T>(val component: Component?) {
  abstract fun recalculateLocation(target: T): RelativePoint?

  /** Always the same point. */
  class Static<T>(private val point: RelativePoint?) : PositionTracker<T>(point?.component) {
    override fun recalculateLocation(target: T): RelativePoint? = point
  }
}
