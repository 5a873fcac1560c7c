// Stand-in for the IDE host: collection helpers.
package com.intellij.util.containers

import java.util.Collections
import java.util.WeakHashMap

object ContainerUtil {
  @JvmStatic
  fun <T> createWeakSet(): MutableSet<T> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<T, Boolean>()))
}
