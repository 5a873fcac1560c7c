// Stand-in for the IDE host: the protocol models of a project view pane and its drag-and-drop actions.
package com.jetbrains.rd.ide.model

import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.rd.util.reactive.Signal

enum class RdDndActionType { Copy, Move, Link }
enum class RdDndOrderType { None, Before, After }
enum class RdDndTargetType { Default, BeforeAfter, Into }

class RdProjectViewNodeDescriptor(val name: String, val dndTargetType: RdDndTargetType? = null)

/** A project view pane the backend offers; [dndAction] carries the drag-and-drop actions to the backend. */
class RdProjectViewPaneModel(
  val id: String,
  val name: String,
  val weight: Int,
  val icon: IconModel?,
  val popupActionGroup: String,
  val dndEnabled: Boolean,
) {
  val dndAction: Signal<AbstractRdProjectViewDndAction> = Signal()
}
