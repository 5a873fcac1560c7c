// Stand-in for the IDE host: registry values, set from system properties or at run time, that tell their listeners of changes.
package com.intellij.openapi.util.registry

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.MissingResourceException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

interface RegistryValueListener {
  fun afterValueChanged(value: RegistryValue)
}

class RegistryValue internal constructor(val key: String) {
  @Volatile
  private var value: String? = System.getProperty(key)
  private val listeners = CopyOnWriteArrayList<RegistryValueListener>()

  fun asString(): String? = value

  fun asBoolean(defaultValue: Boolean): Boolean = value?.toBooleanStrictOrNull() ?: defaultValue

  fun asBoolean(): Boolean = requireValue().toBooleanStrict()

  fun asInteger(): Int = requireValue().toInt()

  /** The value as "r,g,b" or hex colour, or [defaultValue] when unset or not a colour. */
  fun asColor(defaultValue: java.awt.Color?): java.awt.Color? {
    val text = value ?: return defaultValue
    val parts = text.split(',').mapNotNull { it.trim().toIntOrNull() }
    if (parts.size == 3) return java.awt.Color(parts[0], parts[1], parts[2])
    return runCatching { java.awt.Color.decode(if (text.startsWith("#")) text else "#$text") }.getOrDefault(defaultValue)
  }

  private fun requireValue(): String = value ?: throw java.util.MissingResourceException("Registry key $key is not set", "Registry", key)

  fun setValue(newValue: String) {
    value = newValue
    for (listener in listeners) listener.afterValueChanged(this)
  }

  /** Tells [listener] of changes until [parent] is disposed. */
  fun addListener(listener: RegistryValueListener, parent: Disposable) {
    listeners.add(listener)
    Disposer.register(parent, Disposable { listeners.remove(listener) })
  }
}

object Registry {
  private val values = ConcurrentHashMap<String, RegistryValue>()

  @JvmStatic
  fun get(key: String): RegistryValue = values.computeIfAbsent(key) { RegistryValue(it) }

  /** The value of a key that must be defined; an undefined key throws. */
  @JvmStatic
  fun `is`(key: String): Boolean {
    val value = (if (key.isEmpty()) null else get(key).asString())
      ?: throw MissingResourceException("Registry key is not defined: $key", Registry::class.java.name, key)
    return value.toBoolean()
  }

  @JvmStatic
  fun `is`(key: String, defaultValue: Boolean): Boolean = get(key).asBoolean(defaultValue)

  /** The value of [key], or [defaultValue] when unset or outside [minValue]..[maxValue]. */
  @JvmStatic
  fun intValue(key: String, defaultValue: Int, minValue: Int, maxValue: Int): Int {
    val value = get(key).asString()?.toIntOrNull() ?: return defaultValue
    return if (value in minValue..maxValue) value else defaultValue
  }
}
