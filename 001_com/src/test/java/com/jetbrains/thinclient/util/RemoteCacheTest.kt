/*
 * Checks that RemoteCache keeps byte-array entries apart by name, version and project. It keeps
 * several keys and forgets a removed one. A later cache with the same name, version and project
 * reads back what the first stored, while a different project or version sees nothing.
 */
package com.jetbrains.thinclient.util

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import com.intellij.openapi.project.ProjectManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class RemoteCacheTest {
  @TempDir
  lateinit var dir: Path

  @BeforeEach
  fun newApplication() = ApplicationManager.setApplication(ApplicationImpl())

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  @Test
  fun `keeps several keys per project, forgets a removed one and gives them back to a new cache`() = runBlocking {
    val scope = CoroutineScope(SupervisorJob())
    val projects = ProjectManager.getInstance()
    val project = projects.openProject(Files.createDirectory(dir.resolve("a")))
    val other = projects.openProject(Files.createDirectory(dir.resolve("b")))
    try {
      // Each call builds a new array, so put, get and remove have to match keys by content, not by
      // identity.
      val cache = RemoteCache("names", 1, scope, project)
      cache.put(byteArrayOf(1), byteArrayOf(10))
      cache.put(byteArrayOf(2), byteArrayOf(20))
      cache.put(byteArrayOf(3), byteArrayOf(30))
      // After this, keys 1 and 3 remain, holding 10 and 30; key 4 was never stored.
      cache.remove(byteArrayOf(2))

      assertArrayEquals(byteArrayOf(10), cache.get(byteArrayOf(1)))
      assertNull(cache.get(byteArrayOf(2)))
      assertNull(cache.get(byteArrayOf(4)))

      // A new object with the same name, version and project must see both remaining entries.
      val reopened = RemoteCache("names", 1, scope, project)
      // Each single-byte pair becomes a list of bytes, because ByteArray equals compares identity
      // and would never match in a set.
      assertEquals(setOf(listOf<Byte>(1, 10), listOf<Byte>(3, 30)),
                   reopened.entries().toList().map { listOf(it.first.single(), it.second.single()) }.toSet())
      assertArrayEquals(byteArrayOf(30), reopened.get(byteArrayOf(3)))

      // Same name and version on project b shows nothing, and version 2 on project a shows nothing
      // either.
      assertEquals(emptyList<Pair<ByteArray, ByteArray>>(), RemoteCache("names", 1, scope, other).entries().toList())
      assertEquals(emptyList<Pair<ByteArray, ByteArray>>(), RemoteCache("names", 2, scope, project).entries().toList())
    }
    finally {
      scope.cancel()
      project.dispose()
      other.dispose()
    }
  }
}
