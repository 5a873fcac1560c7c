package com.jetbrains.thinclient.projectView

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdProjectViewPaneModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode

/** Joins a pane the backend offers ([model]) to a [project] of the frontend while [lifetime] lives; [root] holds its nodes. */
class ThinClientProjectViewPaneBinding(
  val project: Project,
  val model: RdProjectViewPaneModel,
  val lifetime: Lifetime,
) {
  val root: ThinClientProjectViewNode = ThinClientProjectViewNode(project, null, null)
}
