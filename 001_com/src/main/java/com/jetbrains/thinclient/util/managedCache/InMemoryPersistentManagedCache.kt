/*
 * Holds key-value pairs in an in-memory LRUCache behind a coroutine Mutex, so put, get, remove and
 * entries never touch the map at the same time. A low-memory signal emits into a shared flow. A
 * coroutine in the given scope debounces that flow by 100 ms and clears the map under the same
 * lock. When the scope's job completes, the memory listener is stopped.
 */
package com.jetbrains.thinclient.util.managedCache

import com.intellij.openapi.util.LowMemoryWatcher
import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Suppress("UNCHECKED_CAST")
internal class InMemoryPersistentManagedCache<K, V>(scope: CoroutineScope): ManagedCache<K,V> {
    private val map: LRUCache<K, V> = LRUCache()
    private val lock: Mutex = Mutex()

    /**
     * Replay of one with DROP_OLDEST means tryEmit from the memory callback never suspends or
     * fails, and a burst of signals collapses into one pending request.
     */
    private val clearRequests: MutableSharedFlow<Unit> = MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    init {
        val disposeMemoryPressureListener = LowMemoryWatcher.register {
            clearRequests.tryEmit(Unit)
        }

        //100ms delay during LMW
        scope.launch {
            clearRequests.debounce { 100L }.collectLatest {
                lock.withLock {
                    map.clear()
                }
            }
        }

        // Unregisters the watcher once the scope ends, so the callback does not outlive the
        // collector that clears the map.
        scope.coroutineContext.job.invokeOnCompletion {
            disposeMemoryPressureListener.stop()
        }
    }

    override suspend fun put(key: K, value: V) {
        lock.withLock {
            map.put(key, value)
        }
    }

    override suspend fun get(key: K): V? {
        return lock.withLock {
            map.get(key)
        }
    }

    override suspend fun remove(key: K) {
        lock.withLock {
            map.remove(key)
        }
    }

    override suspend fun entries(): Flow<Pair<K, V>> {
        // Copies the entries while holding the lock, so the returned flow reads a fixed snapshot
        // and holds no lock while it is collected.
        val entries = lock.withLock { map.entries.toList() }
        return entries.map { it.key to it.value }.asFlow()
    }
}
