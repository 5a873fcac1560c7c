// Stand-in for the IDE host: an extension point whose extensions are asked for with a project.
package com.intellij.openapi.extensions

import com.intellij.openapi.project.Project

class ProjectExtensionPointName<T : Any>(name: String) {
  private val point = ExtensionPointName<T>(name)

  fun getExtensions(project: Project): List<T> = point.extensionList
}
