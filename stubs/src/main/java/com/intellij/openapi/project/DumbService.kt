// Stand-in for the IDE host: whether the project's indexes are being built (dumb mode).
package com.intellij.openapi.project

/** Marks what may run in dumb mode. */
interface DumbAware

class DumbService(val project: Project) {
  @Volatile
  var isDumb: Boolean = false

  fun isUsableInCurrentContext(o: Any?): Boolean = !isDumb || o is DumbAware

  companion object {
    @JvmStatic
    fun getInstance(project: Project): DumbService = project.getService(DumbService::class.java)
  }
}
