/*
 * Exposes a project-scoped remote managed cache of byte-array keys and values through the
 * ManagedCache interface. Construction starts an async call that creates the remote cache and
 * yields its initial entries. Each operation waits for that call first, then forwards to
 * RemoteManagedCacheApi under the same cache id.
 */
package com.jetbrains.thinclient.util

import com.intellij.openapi.project.Project
import com.intellij.platform.managed.cache.CacheId
import com.intellij.platform.managed.cache.RemoteManagedCacheApi
import com.intellij.platform.managed.cache.RemoteManagedCacheBuildParams
import com.intellij.platform.project.projectId
import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

class RemoteCache(cacheName: String, serDeVersion: Int, coroutineScope: CoroutineScope, project: Project) : ManagedCache<ByteArray, ByteArray> {
  /**
   * The cache id pairs the cache name plus a trailing underscore with the project id, so "idx"
   * becomes "idx_".
   */
  private val cacheId: CacheId = CacheId(cacheName + "_", project.projectId())
  private val remoteContentDeferred: Deferred<Flow<Pair<ByteArray, ByteArray>>> = coroutineScope.async {
      val api = RemoteManagedCacheApi.getInstance()
      api.createCacheAndProvideEntries(cacheId, RemoteManagedCacheBuildParams(serDeVersion))
    }

  override suspend fun entries(): Flow<Pair<ByteArray, ByteArray>> {
    // await rethrows any exception thrown while creating the cache.
    return remoteContentDeferred.await()
  }

  private suspend fun ensureReadyForWork() {
    // join, unlike await, waits for completion without rethrowing a creation failure.
    remoteContentDeferred.join()
  }

  override suspend fun put(key: ByteArray, value: ByteArray) {
    ensureReadyForWork()
    val api = RemoteManagedCacheApi.getInstance()
    return api.put(cacheId, key, value)
  }

  override suspend fun get(key: ByteArray): ByteArray? {
    ensureReadyForWork()
    val api = RemoteManagedCacheApi.getInstance()
    return api.get(cacheId, key)
  }

  override suspend fun remove(key: ByteArray) {
    ensureReadyForWork()
    val api = RemoteManagedCacheApi.getInstance()
    // Removal is expressed as a put with a null value.
    api.put(cacheId, key, null)
  }
}
