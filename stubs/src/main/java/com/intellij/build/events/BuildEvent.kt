// Stand-in for the IDE host: the events a build reports and their results.
package com.intellij.build.events

import com.intellij.build.BuildDescriptor
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable

interface BuildEvent {
  val id: Any
  val parentId: Any?
  val eventTime: Long
  val message: String
}

interface StartEvent : BuildEvent
interface FinishEvent : BuildEvent { val result: EventResult }
interface StartBuildEvent : StartEvent { val buildDescriptor: BuildDescriptor }
interface FinishBuildEvent : FinishEvent
interface OutputBuildEvent : BuildEvent { val isStdOut: Boolean }
interface ProgressBuildEvent : BuildEvent {
  val total: Long
  val progress: Long
  val unit: String
}

interface MessageEvent : BuildEvent {
  enum class Kind { ERROR, WARNING, INFO, STATISTICS, SIMPLE }
  val kind: Kind
  val group: String
  val result: MessageEventResult
  fun getNavigatable(project: Project): Navigatable?
}

interface MessageEventResult {
  val kind: MessageEvent.Kind
  val details: String?
}

interface EventResult
interface SuccessResult : EventResult
/**
 * The platform's FailureResult lists its failures; this stub's has no members at all.
 */
interface FailureResult : EventResult
interface SkippedResult : EventResult
