// Stand-in for the IDE host: the welcome frame, shown while no project is open.
package com.intellij.openapi.wm.impl.welcomeScreen

import com.intellij.openapi.project.ProjectManager
import java.awt.GraphicsEnvironment
import javax.swing.JFrame

class WelcomeFrame : JFrame("Welcome") {
  companion object {
    @Volatile
    private var instance: WelcomeFrame? = null

    @JvmStatic
    fun getInstance(): WelcomeFrame? = instance

    @JvmStatic
    fun showIfNoProjectOpened() {
      if (ProjectManager.getInstance().openProjects.isNotEmpty() || GraphicsEnvironment.isHeadless()) return
      val frame = instance ?: WelcomeFrame().also { instance = it }
      frame.setSize(800, 600)
      frame.isVisible = true
    }
  }
}
