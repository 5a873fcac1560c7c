// Stand-in for the IDE host: a visitor of tree paths, and the models and listeners that use it.
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import com.intellij.util.ui.tree.TreeUtil
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.event.TreeModelListener
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

fun interface TreeVisitor {
  fun visit(path: TreePath): Action

  enum class Action { CONTINUE, INTERRUPT, SKIP_CHILDREN, SKIP_SIBLINGS }
}

/** Hands on the calls of [model]; [accept] walks its loaded nodes. */
class AsyncTreeModel(private val model: TreeModel, @Suppress("UNUSED_PARAMETER") showLoadingNode: Boolean, parent: Disposable) : TreeModel by model {
  fun accept(visitor: TreeVisitor, allowLoading: Boolean): Promise<TreePath?> = Promises.resolvedPromise(TreeUtil.visit(model, visitor))
}

/** Keeps the selection where it was when the selected node goes away. */
class RestoreSelectionListener : TreeSelectionListener {
  override fun valueChanged(event: TreeSelectionEvent) {}
}
