package com.jetbrains.thinclient.projectView

import javax.swing.SwingUtilities
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

/** The tree of a pane's nodes, rooted at the binding's root. */
class ThinClientTreeModel(binding: ThinClientProjectViewPaneBinding) : DefaultTreeModel(binding.root) {
  /** Reloads the whole tree. */
  fun invalidate() = reload()

  fun runOrInvokeLater(action: () -> Unit) {
    if (SwingUtilities.isEventDispatchThread()) action() else SwingUtilities.invokeLater(action)
  }

  /** Tells the listeners that the nodes at [paths] changed: their structure when [structure], else their presentation. */
  fun refresh(paths: List<TreePath>, structure: Boolean) {
    for (path in paths) {
      val node = path.lastPathComponent as? TreeNode ?: continue
      if (structure) nodeStructureChanged(node) else nodeChanged(node)
    }
  }
}
