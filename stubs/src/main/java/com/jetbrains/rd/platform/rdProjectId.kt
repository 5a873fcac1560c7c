// Stand-in for the IDE host: the protocol id of a project.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import com.jetbrains.rd.ide.model.RdProjectId

fun Project.getOrCreateRdProjectId(): RdProjectId = RdProjectId(projectId().serializedValue)
