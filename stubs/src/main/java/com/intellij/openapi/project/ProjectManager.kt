// Stand-in for the IDE host: opens folders as projects and keeps the open ones.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManagerImpl
import com.intellij.openapi.util.UserDataHolderBase
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

open class ProjectManager {
  private val projects = CopyOnWriteArrayList<Project>()

  val openProjects: Array<Project> get() = projects.toTypedArray()

  /** Opens [path] as a project; a folder that does not exist is refused. */
  fun openProject(path: Path): Project {
    val folder = path.toAbsolutePath().normalize()
    require(Files.isDirectory(folder)) { "Not a project folder: $folder" }
    projects.firstOrNull { it.basePath == folder.toString() }?.let { return it }
    // Opening a project here only records its folder; the IDE also loads the project's settings
    // and tells project listeners that it opened, which this stub never does.
    val project = ProjectImpl(folder, this)
    projects.add(project)
    return project
  }

  internal fun closed(project: Project) {
    projects.remove(project)
  }

  companion object {
    @JvmStatic
    fun getInstance(): ProjectManager = com.intellij.openapi.application.ApplicationManager.getApplication().getService(ProjectManager::class.java)
  }
}

private class ProjectImpl(folder: Path, private val manager: ProjectManager) : ComponentManagerImpl(), Project {
  private val userData = UserDataHolderBase()
  override val name: String = folder.fileName?.toString() ?: folder.toString()
  override val basePath: String = folder.toString()
  override val isDisposed: Boolean get() = disposed

  override fun <T> getUserData(key: com.intellij.openapi.util.Key<T>): T? = userData.getUserData(key)
  override fun <T> putUserData(key: com.intellij.openapi.util.Key<T>, value: T?) = userData.putUserData(key, value)
  override fun serviceLevel() = "projectService"
  override fun constructorArgument(type: Class<*>): Any? = if (type.isInstance(this)) this else null

  override fun dispose() {
    super.dispose()
    manager.closed(this)
  }

  override fun toString(): String = "Project(name=$name, basePath=$basePath)"
}
