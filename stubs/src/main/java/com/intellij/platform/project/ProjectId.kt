// Stand-in for the IDE host: the id that names a project between frontend and backend.
package com.intellij.platform.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.util.UUID

data class ProjectId(val serializedValue: String)

private val PROJECT_ID_KEY: Key<ProjectId> = Key.create("ProjectId")

/** The id of this project, made on first request and kept for the project's life. */
fun Project.projectId(): ProjectId = synchronized(this) {
  getUserData(PROJECT_ID_KEY) ?: ProjectId(UUID.randomUUID().toString()).also { putUserData(PROJECT_ID_KEY, it) }
}
