/*
 * Checks that constructing BackendDefaultCefResourceHandler fails in class initialization with a
 * StringIndexOutOfBoundsException as the cause.
 */
package com.jetbrains.rdserver.cef

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class BackendDefaultCefResourceHandlerTest {
  @Test
  fun `the backend's default resource handler stops at its hidden string table when it loads`() {
    val error = assertThrows<ExceptionInInitializerError> { BackendDefaultCefResourceHandler() }
    assertTrue(error.cause is StringIndexOutOfBoundsException)
  }
}
