/*
 * Tests the lux host service as the unattended starter calls it, loads the flush-aware alarm
 * class, and checks the bundle's fallback for missing keys. A fresh application is set up before
 * each test and exited after it.
 */
package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rdserver.SplitBackendBundle
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class LuxHostServiceTest {
  @BeforeEach
  fun newApplication() = ApplicationManager.setApplication(ApplicationImpl())

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  @Test
  fun `the service is found as the starter asks for it and stops at its hidden string table`() {
    // UnattendedHostStarter calls LuxHostService.getInstance().postponeWelcomeFrameShowing()
    val error = assertThrows(ExceptionInInitializerError::class.java) { LuxHostService.getInstance().postponeWelcomeFrameShowing() }
    // The service is found, but the call fails in class initialization with a
    // StringIndexOutOfBoundsException as the cause.
    assertTrue(error.cause is StringIndexOutOfBoundsException)
  }

  @Test
  fun `the flush-aware alarm stops at its hidden string table when its class loads`() {
    val error = assertThrows(ExceptionInInitializerError::class.java) {
      // Passing true as the initialize argument runs the class's static initializer, and that is
      // where it fails.
      Class.forName("com.jetbrains.rdserver.lux.util.LuxFlushAwareAlarm", true, javaClass.classLoader)
    }
    assertTrue(error.cause is StringIndexOutOfBoundsException)
  }

  @Test
  fun `a bundle key without a message comes back as the key`() {
    // A key with no message comes back unchanged, and the parameter 1 is not used.
    assertEquals("lux.placeholder", SplitBackendBundle.message("lux.placeholder", 1))
  }
}
