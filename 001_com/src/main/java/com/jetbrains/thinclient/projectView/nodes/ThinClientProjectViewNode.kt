package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdProjectViewNodeDescriptor
import javax.swing.tree.TreeNode

/**
 * A node of the project view shown from the backend's model: [id] addresses it on the backend (null for nodes the
 * backend does not know), [descriptor] is what the backend tells of it.
 */
class ThinClientProjectViewNode(
  project: Project?,
  val id: Int?,
  val descriptor: RdProjectViewNodeDescriptor?,
  val virtualFile: VirtualFile? = null,
) : AbstractTreeNode<RdProjectViewNodeDescriptor?>(project, descriptor), TreeNode {
  val children: MutableList<ThinClientProjectViewNode> = ArrayList()
  var parentNode: ThinClientProjectViewNode? = null
    private set

  val name: String get() = descriptor?.name ?: virtualFile?.name ?: ""

  fun add(child: ThinClientProjectViewNode): ThinClientProjectViewNode {
    child.parentNode = this
    children.add(child)
    return child
  }

  override fun getChildAt(childIndex: Int): TreeNode = children[childIndex]
  override fun getChildCount(): Int = children.size
  override fun getParent(): TreeNode? = parentNode
  override fun getIndex(node: TreeNode?): Int = children.indexOf(node)
  override fun getAllowsChildren(): Boolean = true
  override fun isLeaf(): Boolean = children.isEmpty()
  override fun children(): java.util.Enumeration<out TreeNode> = java.util.Collections.enumeration(children)
  override fun toString(): String = name
}
