/*
 * Checks that, in a fresh application, asking for the ThinClientFontMetricsReporterBase service
 * fails with an ExceptionInInitializerError whose cause is a StringIndexOutOfBoundsException.
 */
package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ThinClientFontMetricsReporterTest {
  @BeforeEach
  fun newApplication() = ApplicationManager.setApplication(ApplicationImpl())

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  @Test
  fun `the registered font metrics reporter stops at its hidden string table when it loads`() {
    val error = assertThrows<ExceptionInInitializerError> {
      // The interface is the service key; the class that fails is the implementation the
      // application registered for it.
      ApplicationManager.getApplication().getService(ThinClientFontMetricsReporterBase::class.java)
    }
    assertTrue(error.cause is StringIndexOutOfBoundsException)
  }
}
