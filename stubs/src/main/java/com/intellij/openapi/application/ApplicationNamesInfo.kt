// Stand-in for the IDE host: the names of the installed product.
package com.intellij.openapi.application

class ApplicationNamesInfo {
  /** The base name of the product's launcher scripts in its bin folder. */
  val scriptName: String get() = System.getProperty("idea.script.name") ?: "idea"

  companion object {
    @JvmStatic
    fun getInstance(): ApplicationNamesInfo = ApplicationManager.getApplication().getService(ApplicationNamesInfo::class.java)
  }
}
