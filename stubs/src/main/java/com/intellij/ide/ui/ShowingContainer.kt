// Stand-in for the IDE host: a hidden container that keeps components shown on a client counted as showing.
package com.intellij.ide.ui

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import javax.swing.JPanel

class ShowingContainer private constructor() : JPanel() {
  companion object {
    private val containers = ConcurrentHashMap<Any, ShowingContainer>()
    private val NO_PROJECT = Any()

    @JvmStatic
    fun getInstance(project: Project?): ShowingContainer = containers.computeIfAbsent(project ?: NO_PROJECT) { ShowingContainer() }
  }

  fun add(component: JComponent) { super.add(component) }
}
