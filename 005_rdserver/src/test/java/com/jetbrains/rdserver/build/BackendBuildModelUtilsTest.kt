/*
 * Tests toProtocolModel, which turns platform build events into protocol models for one build.
 * Event ids and parent ids become longs, numbered in the order they are first seen. Each event
 * subinterface picks its own model class, and an event with none of them becomes a plain model.
 * Each test opens a project in a temporary folder on a fresh application, and the numbering starts
 * at 1 again in every test.
 */
package com.jetbrains.rdserver.build

import com.intellij.build.DefaultBuildDescriptor
import com.intellij.build.FileNavigatable
import com.intellij.build.events.*
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.*
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BackendBuildModelUtilsTest {
  @TempDir
  lateinit var projectDir: Path
  private lateinit var project: Project
  private val build = "build"

  @BeforeEach
  fun open() {
    ApplicationManager.setApplication(ApplicationImpl())
    project = ProjectManager.getInstance().openProject(projectDir)
  }

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  /**
   * Minimal event with a fixed time and message. The anonymous objects below add one event
   * subinterface each.
   */
  private open class Event(override val id: Any, override val parentId: Any? = null) : BuildEvent {
    override val eventTime = 7L
    override val message = "m"
  }

  @Test
  fun `each kind of build event becomes its model with stable ids`() {
    val descriptor = DefaultBuildDescriptor(build, "Build", "/w", 5).apply { isAutoFocusContent = true }
    val start = object : Event(build), StartBuildEvent { override val buildDescriptor = descriptor }
      .toProtocolModel(project, build, "editor") as StartBuildEventModel
    // The start event's own id is the build key, so buildId and eventId both get the first number,
    // 1. It has no parent, and autoFocusContent is copied from the descriptor.
    assertEquals(listOf(1L, 1L, null, true), listOf(start.buildId, start.eventId, start.parentId, start.descriptor.autoFocusContent))
    assertEquals("editor", start.consoleTextControlId)

    val progress = object : Event("task", build), ProgressBuildEvent {
      override val total = 10L; override val progress = 4L; override val unit = "files"
    }.toProtocolModel(project, build) as ProgressBuildEventModel
    // The new id "task" gets 2, and its parent, the build key, reuses 1.
    assertEquals(listOf(1L, 2L, 1L, 4L), listOf(progress.buildId, progress.eventId, progress.parentId, progress.progress))

    val file = VirtualFile(projectDir.resolve("A.kt").toString())
    val message = object : Event("msg", "task"), MessageEvent {
      override val kind = MessageEvent.Kind.WARNING
      override val group = "g"
      override val result = object : MessageEventResult { override val kind = MessageEvent.Kind.WARNING; override val details = "d" }
      override fun getNavigatable(project: Project) = FileNavigatable(OpenFileDescriptor(project, file, 3, 4))
    }.toProtocolModel(project, build) as MessageEventModel
    assertEquals(listOf(MessageEventKind.Warning, "d", file.path, 3, 2L), listOf(message.kind, message.details, message.navigatable?.file, message.navigatable?.line, message.parentId))

    val finish = object : Event(build), FinishBuildEvent { override val result = object : FailureResult {} }
      .toProtocolModel(project, build) as FinishBuildEventModel
    // A FailureResult on the build's finish maps to Failure.
    assertEquals(BuildResultKindModel.Failure, finish.result)
    val finishTask = object : Event("task", build), FinishEvent { override val result = object : EventResult {} }
      .toProtocolModel(project, build) as FinishEventModel
    // A result of no known kind maps to Other.
    assertEquals(BuildResultKindModel.Other, finishTask.result)

    val output = object : Event("out"), OutputBuildEvent { override val isStdOut = false }.toProtocolModel(project, build) as OutputBuildEventModel
    assertEquals(false, output.isStdOut)
    // An output event without a parent keeps a null parentId. A message event without one gets a
    // fallback instead, as the next test shows.
    assertNull(output.parentId)
    // An event that implements none of the subinterfaces becomes a PlainBuildEventModel.
    assertEquals(PlainBuildEventModel::class, Event("plain").toProtocolModel(project, build)::class)
  }

  @Test
  fun `a message without parent is logged and gets the id of the value 0`() {
    // This message has no parent id. A null navigatable produces a null navigatable in the model.
    val message = object : Event("msg"), MessageEvent {
      override val kind = MessageEvent.Kind.ERROR
      override val group = "g"
      override val result = object : MessageEventResult { override val kind = MessageEvent.Kind.ERROR; override val details = null }
      override fun getNavigatable(project: Project) = null
    }.toProtocolModel(project, build) as MessageEventModel
    assertEquals(3L, message.parentId) // build 1, event 2, the fallback parent 0 gets 3
    assertNull(message.navigatable)
  }
}
