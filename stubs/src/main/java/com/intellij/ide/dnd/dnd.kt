// Stand-in for the IDE host: drag-and-drop sources and targets of Swing components, and the manager that registers them.
package com.intellij.ide.dnd

import java.awt.Point
import java.awt.datatransfer.Transferable
import java.awt.dnd.DragSourceDropEvent
import javax.swing.JComponent

enum class DnDAction { COPY, MOVE, LINK }

class DnDDragStartBean(val attachedObject: Any?)

/** A drag in progress: what is dragged, where it is, and whether it may drop there. */
open class DnDEvent(val action: DnDAction, val attachedObject: Any?, val point: Point?) {
  var isDropPossible: Boolean = false
    private set

  fun setDropPossible(possible: Boolean) {
    isDropPossible = possible
  }
}

interface DnDSource {
  fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean
  fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean?
  fun dragDropEnd(dragEvent: DnDEvent?, dropEvent: DragSourceDropEvent?) {}
}

interface DnDTarget {
  fun update(event: DnDEvent): Boolean
  fun drop(event: DnDEvent)
}

interface DnDNativeTarget : DnDTarget {
  /** What a drag from outside the IDE carries. */
  class EventInfo(val transferable: Transferable)
}

/** Keeps the sources and targets registered per component. */
class DnDManager {
  private val sources = HashMap<JComponent, MutableList<DnDSource>>()
  private val targets = HashMap<JComponent, MutableList<DnDTarget>>()

  fun registerSource(source: DnDSource, component: JComponent) {
    sources.getOrPut(component) { ArrayList() }.add(source)
  }

  fun registerTarget(target: DnDTarget, component: JComponent) {
    targets.getOrPut(component) { ArrayList() }.add(target)
  }

  fun sourcesOf(component: JComponent): List<DnDSource> = sources[component].orEmpty()
  fun targetsOf(component: JComponent): List<DnDTarget> = targets[component].orEmpty()

  companion object {
    private val instance = DnDManager()
    @JvmStatic
    fun getInstance(): DnDManager = instance
  }
}
