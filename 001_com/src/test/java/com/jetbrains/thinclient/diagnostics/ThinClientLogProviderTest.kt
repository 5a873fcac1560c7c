/*
 * Checks that exactly one logProvider extension is registered and that creating its implementation
 * class reflectively fails. The failure must be an ExceptionInInitializerError caused by a
 * StringIndexOutOfBoundsException, so no LogProvider instance is obtained.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.ide.logsUploader.LogProvider
import com.intellij.openapi.extensions.PluginDescriptor
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ThinClientLogProviderTest {
  @Test
  fun `the registered log provider stops at its hidden string table when it loads`() {
    val entry = PluginDescriptor.entries("com.intellij.logProvider").single()
    val error = assertThrows<ExceptionInInitializerError> {
      Class.forName(entry["implementation"]).getDeclaredConstructor().newInstance() as LogProvider
    }
    assertTrue(error.cause is StringIndexOutOfBoundsException)
  }
}
