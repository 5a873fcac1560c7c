// Stand-in for the IDE host: a project opened from a folder.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.UserDataHolder

interface Project : ComponentManager, UserDataHolder, Disposable {
  val name: String
  val basePath: String?
  val isDisposed: Boolean
}
