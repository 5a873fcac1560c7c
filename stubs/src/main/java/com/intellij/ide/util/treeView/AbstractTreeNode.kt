// Stand-in for the IDE host: a node of a project view tree holding a value.
package com.intellij.ide.util.treeView

import com.intellij.openapi.project.Project

abstract class AbstractTreeNode<T>(val project: Project?, val value: T)
