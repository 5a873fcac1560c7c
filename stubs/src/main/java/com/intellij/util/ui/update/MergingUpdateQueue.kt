// Stand-in for the IDE host: a queue that merges updates and runs them once its time span has passed without new ones.
package com.intellij.util.ui.update

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.Timer

abstract class Update(private val identity: Any) : Runnable {
  /** Whether this update makes [update] needless. */
  open fun canEat(update: Update): Boolean = identity == update.identity
}

open class MergingUpdateQueue(
  private val name: String,
  mergingTimeSpan: Int,
  private val isActive: Boolean,
  modalityStateComponent: JComponent?,
) {
  private val pending = ArrayList<Update>()
  private val timer = Timer(mergingTimeSpan) { flush() }.apply { isRepeats = false }

  fun setMergingTimeSpan(timeSpan: Int) {
    timer.initialDelay = timeSpan
  }

  fun queue(update: Update) {
    synchronized(pending) {
      if (pending.any { it.canEat(update) }) return
      pending.removeIf { update.canEat(it) }
      pending.add(update)
    }
    if (isActive) timer.restart()
  }

  private fun flush() {
    val updates = synchronized(pending) { pending.toList().also { pending.clear() } }
    updates.forEach { it.run() }
  }

  override fun toString(): String = name

  companion object {
    /** Runs the updates whatever component is showing. */
    @JvmField
    val ANY_COMPONENT: JComponent = JPanel()
  }
}
