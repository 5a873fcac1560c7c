// Stand-in for the IDE host: registry values, read from system properties.
package com.intellij.openapi.util.registry

object Registry {
  /** The value of [key], or [defaultValue] when unset or outside [minValue]..[maxValue]. */
  @JvmStatic
  fun intValue(key: String, defaultValue: Int, minValue: Int, maxValue: Int): Int {
    val value = System.getProperty(key)?.toIntOrNull() ?: return defaultValue
    return if (value in minValue..maxValue) value else defaultValue
  }
}
