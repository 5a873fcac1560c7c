// Stand-in for the IDE host: the frontend's drag source and drop target bases of a project view tree.
package com.jetbrains.rdclient.projectView

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.dnd.DnDTarget
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.dnd.DnDDragStartBean
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import javax.swing.tree.TreePath

abstract class DnDClientSource(protected val basePane: AbstractProjectViewPane) : DnDSource {
  abstract fun getName(bean: DnDDragStartBean): String?
}

/** Finds the source and the node under the drop point and hands them to [execute]. */
abstract class DnDClientTarget<S : Any, T : Any>(protected val basePane: AbstractProjectViewPane) : DnDTarget {
  abstract fun getSource(obj: Any): S?
  abstract fun getTarget(path: TreePath): T?
  abstract fun getTargetOrderType(target: T): RdDndTargetType
  abstract fun execute(source: S, target: T, orderType: RdDndOrderType, actionType: RdDndActionType)

  private fun resolve(event: DnDEvent): Pair<S, T>? {
    val source = event.attachedObject?.let { getSource(it) } ?: return null
    val point = event.point ?: return null
    val path = basePane.tree?.getPathForLocation(point.x, point.y) ?: return null
    val target = getTarget(path) ?: return null
    return source to target
  }

  override fun update(event: DnDEvent): Boolean {
    val possible = resolve(event) != null
    event.setDropPossible(possible)
    return possible
  }

  override fun drop(event: DnDEvent) {
    val (source, target) = resolve(event) ?: return
    val orderType = if (getTargetOrderType(target) == RdDndTargetType.Default) RdDndOrderType.None else RdDndOrderType.After
    val actionType = when (event.action) {
      DnDAction.COPY -> RdDndActionType.Copy
      DnDAction.LINK -> RdDndActionType.Link
      DnDAction.MOVE -> RdDndActionType.Move
    }
    execute(source, target, orderType, actionType)
  }
}
