// Stand-in for the IDE host: the backend's store of managed caches, reached by the frontend through its API.
package com.intellij.platform.managed.cache

import com.intellij.openapi.application.ApplicationManager
import com.intellij.platform.project.ProjectId
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

data class CacheId(val name: String, val projectId: ProjectId)

data class RemoteManagedCacheBuildParams(val serDeVersion: Int)

class RemoteManagedCacheApi {
  private class Store(val serDeVersion: Int) {
    val entries = ConcurrentHashMap<ByteBuffer, ByteArray>()
  }

  private val caches = ConcurrentHashMap<CacheId, Store>()

  /** Creates the cache, or keeps it while its serialization version is the same, and provides its entries. */
  suspend fun createCacheAndProvideEntries(cacheId: CacheId, params: RemoteManagedCacheBuildParams): Flow<Pair<ByteArray, ByteArray>> {
    val store = caches.compute(cacheId) { _, old -> if (old != null && old.serDeVersion == params.serDeVersion) old else Store(params.serDeVersion) }!!
    return store.entries.entries.map { it.key.array() to it.value }.asFlow()
  }

  /** Stores [value] under [key]; a null value removes the key. */
  suspend fun put(cacheId: CacheId, key: ByteArray, value: ByteArray?) {
    val store = checkNotNull(caches[cacheId]) { "No cache $cacheId" }
    val wrapped = ByteBuffer.wrap(key.copyOf())
    if (value == null) store.entries.remove(wrapped) else store.entries[wrapped] = value
  }

  suspend fun get(cacheId: CacheId, key: ByteArray): ByteArray? {
    val store = checkNotNull(caches[cacheId]) { "No cache $cacheId" }
    return store.entries[ByteBuffer.wrap(key)]
  }

  companion object {
    @JvmStatic
    suspend fun getInstance(): RemoteManagedCacheApi = ApplicationManager.getApplication().getService(RemoteManagedCacheApi::class.java)
  }
}
