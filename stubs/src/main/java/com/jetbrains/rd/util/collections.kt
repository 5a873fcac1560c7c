// Stand-in for the IDE host: lifetime-bound collection helpers.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Puts [key] -> [value] while [lifetime] lives; the key must not be there already. */
fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  require(!containsKey(key)) { "Key $key is already present" }
  put(key, value)
  lifetime.onTermination { remove(key) }
}

/** Adds [value] while [lifetime] lives; it must not be there already. */
fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  require(value !in this) { "Value $value is already present" }
  add(value)
  lifetime.onTermination { remove(value) }
}

/** Puts [key] -> [value] while [lifetime] lives; removes it then unless another value took its place. */
fun <K, V> MutableMap<K, V>.put(lifetime: Lifetime, key: K, value: V) {
  put(key, value)
  lifetime.onTermination { if (get(key) === value) remove(key) }
}
