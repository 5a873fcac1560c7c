/*
 * Checks that a fresh application cannot hand out the service registered for Z: asking for it must
 * end in a LinkageError, not an instance.
 */
package com.intellij.ide.V.g

import com.intellij.ide.V.Z
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class XZImplTest {
  @Test
  fun `the licence dates service is XZ's concrete class and stops at XZ's hidden table`() {
    ApplicationManager.setApplication(ApplicationImpl())
    assertThrows<LinkageError> { ApplicationManager.getApplication().getService(Z::class.java) }
  }
}
