/*
 * Checks that two classes fail while being initialized, each with a
 * StringIndexOutOfBoundsException as the cause of the ExceptionInInitializerError. The first is
 * the settings page registered as an applicationConfigurable extension, once it is asked to build
 * its component. The second is CacheEntry, when it is loaded with initialization on.
 */
package com.intellij.ide.codewithme.settings

import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.options.Configurable
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class AccessConfigurableTest {
  @Test
  fun `the registered access page stops at its hidden string table`() {
    // single fails the test unless exactly one registered configurable names AccessConfigurable as
    // its instance class.
    val entry = PluginDescriptor.entries("com.intellij.applicationConfigurable")
      .single { it["instance"] == AccessConfigurable::class.java.name }
    val page = Class.forName(entry["instance"]).getDeclaredConstructor().newInstance() as Configurable
    val error = assertThrows(ExceptionInInitializerError::class.java) { page.createComponent() }
    assertInstanceOf(StringIndexOutOfBoundsException::class.java, error.cause)
  }

  @Test
  fun `a cache entry stops at its hidden string table when it loads`() {
    val error = assertThrows(ExceptionInInitializerError::class.java) {
      Class.forName("com.intellij.ide.cache.CacheEntry", true, javaClass.classLoader)
    }
    assertInstanceOf(StringIndexOutOfBoundsException::class.java, error.cause)
  }
}
