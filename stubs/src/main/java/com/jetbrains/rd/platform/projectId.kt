// Stand-in for the IDE host: the id a project has in the protocol.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project

fun Project.getRdProjectId(): String = basePath ?: name
