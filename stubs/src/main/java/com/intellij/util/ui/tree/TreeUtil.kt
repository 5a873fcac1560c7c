// Stand-in for the IDE host: tree helpers that walk a tree model with a visitor and select a path.
package com.intellij.util.ui.tree

import com.intellij.ui.tree.TreeVisitor
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.JTree
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

object TreeUtil {
  @JvmStatic
  fun installActions(tree: JTree) {}

  /** The path at which [visitor] interrupts a depth-first walk of [model], or null. */
  @JvmStatic
  fun visit(model: TreeModel, visitor: TreeVisitor): TreePath? {
    val root = model.root ?: return null
    return visit(model, TreePath(root), visitor).second
  }

  private fun visit(model: TreeModel, path: TreePath, visitor: TreeVisitor): Pair<TreeVisitor.Action, TreePath?> {
    val action = visitor.visit(path)
    if (action == TreeVisitor.Action.INTERRUPT) return action to path
    if (action == TreeVisitor.Action.CONTINUE) {
      val node = path.lastPathComponent
      for (i in 0 until model.getChildCount(node)) {
        val (childAction, found) = visit(model, path.pathByAddingChild(model.getChild(node, i)), visitor)
        if (found != null) return childAction to found
        if (childAction == TreeVisitor.Action.SKIP_SIBLINGS) break
      }
    }
    return action to null
  }

  @JvmStatic
  fun promiseMakeVisible(tree: JTree, visitor: TreeVisitor): Promise<TreePath?> {
    val path = visit(tree.model, visitor) ?: return Promises.rejectedPromise("not found")
    tree.makeVisible(path)
    return Promises.resolvedPromise(path)
  }

  @JvmStatic
  fun selectPath(tree: JTree, path: TreePath) {
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }
}
