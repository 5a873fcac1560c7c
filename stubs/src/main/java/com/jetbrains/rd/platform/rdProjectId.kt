// Stand-in for the IDE host: the protocol id of a project.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import com.jetbrains.rd.ide.model.RdProjectId

fun Project.getOrCreateRdProjectId(): RdProjectId = RdProjectId(projectId().serializedValue)

/** The open project with this protocol id, if any. */
fun RdProjectId.toProject(): com.intellij.openapi.project.Project? =
  com.intellij.openapi.project.ProjectManager.getInstance().openProjects.firstOrNull { it.getOrCreateRdProjectId() == this }
