/*
 * Tests keeping, removing and low-memory clearing in the in-memory managed cache, and the eviction
 * order of LRUCache.
 */
package com.jetbrains.thinclient.util.managedCache

import com.intellij.openapi.util.LowMemoryWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class InMemoryPersistentManagedCacheTest {
  @Test
  fun `keeps several keys, forgets a removed one and is cleared on low memory`() = runBlocking {
    val scope = CoroutineScope(SupervisorJob())
    try {
      val cache = InMemoryPersistentManagedCache<String, Int>(scope)
      cache.put("a", 1)
      cache.put("b", 2)
      cache.put("c", 3)
      cache.remove("b")

      assertEquals(1, cache.get("a"))
      assertNull(cache.get("b"))
      assertNull(cache.get("missing"))
      assertEquals(setOf("a" to 1, "c" to 3), cache.entries().toList().toSet())

      LowMemoryWatcher.onLowMemorySignalReceived()
      // The cache may empty some time after the signal, so the test polls entries every 20 ms and
      // fails after 5 seconds.
      withTimeout(5_000) {
        while (cache.entries().toList().isNotEmpty()) delay(20)
      }
      assertNull(cache.get("a"))
    }
    finally {
      scope.cancel()
    }
  }

  @Test
  fun `drops the least recently used entry past its size`() {
    val cache = LRUCache<Int, Int>(2)
    cache[1] = 1
    cache[2] = 2
    // LRUCache is an access-ordered LinkedHashMap, so reading key 1 moves it behind 2, leaving 2
    // as the eldest.
    cache[1]
    cache[3] = 3
    // Adding 3 made size 3 greater than maxSize 2, so removeEldestEntry dropped 2 and the keys
    // read 1, 3 in access order.
    assertEquals(listOf(1, 3), cache.keys.toList())
  }
}
