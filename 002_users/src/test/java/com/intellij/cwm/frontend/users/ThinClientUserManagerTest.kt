/*
 * Checks two pieces of the users code: that asking an opened project for its UserManager service
 * fails while that class is being initialized, and that UserRequestFollowingCookie marks a change
 * as local only inside its using block. The first test installs a fresh application and exits it
 * in finally, so a failed assertion still leaves no application behind.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ThinClientUserManagerTest {
  @Test
  fun `the project's user manager stops at its hidden string table`(@TempDir projectDir: Path) {
    ApplicationManager.setApplication(ApplicationImpl())
    try {
      val project = ProjectManager.getInstance().openProject(projectDir)
      assertThrows(ExceptionInInitializerError::class.java) { project.service<UserManager>() }
    }
    finally {
      ApplicationManager.getApplication().exit(true, true, false)
    }
  }

  @Test
  fun `a following request sent from this side is marked local only while it is sent`() {
    var seen = false
    UserRequestFollowingCookie.using { seen = UserRequestFollowingCookie.isLocalChange }
    assertTrue(seen)
    // Outside the using block the flag reads false again, so it is scoped to the block.
    assertFalse(UserRequestFollowingCookie.isLocalChange)
  }
}
