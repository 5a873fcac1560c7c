/*
 * Turns IntelliJ build events into protocol model objects for the remote client. The public
 * extension picks a branch by the event's runtime type and builds the matching model. Every
 * identifier it meets (build id, event id, parent id, descriptor id) is replaced with a Long from
 * the project's ThreadSafeIdHolder service. Private helpers convert the descriptor, the result,
 * the message kind and the file position. Kotlin's when takes the first matching branch, so the
 * build-level start and finish events are tested before the general StartEvent and FinishEvent.
 */
package com.jetbrains.rdserver.build

import com.intellij.build.BuildDescriptor
import com.intellij.build.DefaultBuildDescriptor
import com.intellij.build.FileNavigatable
import com.intellij.build.events.BuildEvent
import com.intellij.build.events.EventResult
import com.intellij.build.events.FailureResult
import com.intellij.build.events.FinishBuildEvent
import com.intellij.build.events.FinishEvent
import com.intellij.build.events.MessageEvent
import com.intellij.build.events.OutputBuildEvent
import com.intellij.build.events.ProgressBuildEvent
import com.intellij.build.events.SkippedResult
import com.intellij.build.events.StartBuildEvent
import com.intellij.build.events.StartEvent
import com.intellij.build.events.SuccessResult
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.rd.ide.model.BuildDescriptorModel
import com.jetbrains.rd.ide.model.BuildEventModel
import com.jetbrains.rd.ide.model.BuildResultKindModel
import com.jetbrains.rd.ide.model.FilePositionModel
import com.jetbrains.rd.ide.model.FinishBuildEventModel
import com.jetbrains.rd.ide.model.FinishEventModel
import com.jetbrains.rd.ide.model.MessageEventKind
import com.jetbrains.rd.ide.model.MessageEventModel
import com.jetbrains.rd.ide.model.OutputBuildEventModel
import com.jetbrains.rd.ide.model.PlainBuildEventModel
import com.jetbrains.rd.ide.model.ProgressBuildEventModel
import com.jetbrains.rd.ide.model.StartBuildEventModel
import com.jetbrains.rd.ide.model.StartEventModel
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.platform.codeWithMe.ThreadSafeIdHolder

/**
 * The same buildId is mapped and attached to every event model, so events from one build share one
 * id. consoleTextControlId reaches only the StartBuildEventModel; all other branches ignore it.
 */
fun BuildEvent.toProtocolModel(project: Project, buildId: Any, consoleTextControlId: TextControlId? = null): BuildEventModel {
    return when (val event = this) {
        is StartBuildEvent -> {
            val buildDescriptorModel = event.buildDescriptor.toProtocolModel(project)
            val id = getIdFrom(project, buildId)
            val eventId = getIdFrom(project, event.id)
            // A missing parent stays null in the model, and no id is taken for it.
            val parentId = event.parentId?.let { getIdFrom(project, it) }

            StartBuildEventModel(
                buildDescriptorModel,
                consoleTextControlId,
                id,
                eventId,
                parentId,
                event.eventTime,
                event.message
            )
        }
        is StartEvent -> {
            val id = getIdFrom(project, buildId)
            val eventId = getIdFrom(project, event.id)
            val parentId = event.parentId?.let { getIdFrom(project, it) }
            StartEventModel(id, eventId, parentId, event.eventTime, event.message)
        }
        is FinishBuildEvent -> {
            // The platform result is reduced to one of four kinds; nothing else from it is sent
            // for finish events.
            val result = event.result.toProtocolModel()
            val id = getIdFrom(project, buildId)
            val eventId = getIdFrom(project, event.id)
            val parentId = event.parentId?.let { getIdFrom(project, it) }
            FinishBuildEventModel(result, id, eventId, parentId, event.eventTime, event.message)
        }
        is FinishEvent -> {
            val result = event.result.toProtocolModel()
            val id = getIdFrom(project, buildId)
            val eventId = getIdFrom(project, event.id)
            val parentId = event.parentId?.let { getIdFrom(project, it) }
            FinishEventModel(result, id, eventId, parentId, event.eventTime, event.message)
        }
        is MessageEvent -> {
            val kind = event.kind.toProtocolModel()
            val group = event.group
            // The position is null when the event has no navigatable or it is not a file position.
            val navigatablePositionModel = event.getNavigatable(project)?.toProtocolModel()
            // Message details come from the event's result rather than the event itself, so
            // messages carry text that finish events drop.
            val details = event.result.details
            val id = getIdFrom(project, buildId)
            val eventId = getIdFrom(project, event.id)
            // Unlike the other branches, a message event always gets a parent id. A null parent is
            // logged as an error and replaced by 0, and that 0 is then mapped through the id
            // holder like any other value. The model therefore gets whatever Long the holder
            // returns for 0, not a literal 0 or null.
            val parentId = getIdFrom(project, logIfNull(event.parentId, 0))
            MessageEventModel(
                kind,
                group,
                navigatablePositionModel,
                details,
                id,
                eventId,
                parentId,
                event.eventTime,
                event.message
            )
        }
        is OutputBuildEvent -> {
            val isStdOut = event.isStdOut
            val id = getIdFrom(project, buildId)
            val eventId = getIdFrom(project, event.id)
            val parentId = event.parentId?.let { getIdFrom(project, it) }
            OutputBuildEventModel(isStdOut, id, eventId, parentId, event.eventTime, event.message)
        }
        is ProgressBuildEvent -> {
            val total = event.total
            val progress = event.progress
            val unit = event.unit
            val id = getIdFrom(project, buildId)
            val eventId = getIdFrom(project, event.id)
            val parentId = event.parentId?.let { getIdFrom(project, it) }
            ProgressBuildEventModel(total, progress, unit, id, eventId, parentId, event.eventTime, event.message)
        }
        else -> {
            // Any other event type keeps only the common fields, and its type-specific data is not
            // sent.
            val id = getIdFrom(project, buildId)
            val eventId = getIdFrom(project, event.id)
            val parentId = event.parentId?.let { getIdFrom(project, it) }
            PlainBuildEventModel(id, eventId, parentId, event.eventTime, event.message)
        }
    }
}

/**
 * All ids go through this one project service, so every conversion needs ThreadSafeIdHolder
 * registered for the project.
 */
private fun getIdFrom(project: Project, value: Any): Long {
    return project.service<ThreadSafeIdHolder>().getId(value)
}

private fun Navigatable.toProtocolModel(): FilePositionModel? {
    // Only FileNavigatable carries a file position. Other navigatables, or one without a
    // descriptor, yield null.
    if (this !is FileNavigatable) return null
    val fileDescriptor = this.fileDescriptor ?: return null
    // The file's path, line and column are passed on exactly as the descriptor holds them, with no
    // offset applied.
    val file = fileDescriptor.file.path
    val line = fileDescriptor.line
    val column = fileDescriptor.column
    return FilePositionModel(file, line, column)
}

/**
 * As an expression over the enum, this when must list every Kind. A constant added to the platform
 * enum makes it non-exhaustive.
 */
private fun MessageEvent.Kind.toProtocolModel(): MessageEventKind {
    return when (this) {
        MessageEvent.Kind.ERROR -> MessageEventKind.Error
        MessageEvent.Kind.WARNING -> MessageEventKind.Warning
        MessageEvent.Kind.INFO -> MessageEventKind.Info
        MessageEvent.Kind.STATISTICS -> MessageEventKind.Statistics
        MessageEvent.Kind.SIMPLE -> MessageEventKind.Simple
    }
}

/**
 * The types are tested in this order, and any other result, such as a custom one, becomes Other.
 */
private fun EventResult.toProtocolModel(): BuildResultKindModel {
    return when {
        this is SuccessResult -> BuildResultKindModel.Success
        this is FailureResult -> BuildResultKindModel.Failure
        this is SkippedResult -> BuildResultKindModel.Skipped
        else -> BuildResultKindModel.Other
    }
}

private fun BuildDescriptor.toProtocolModel(project: Project): BuildDescriptorModel {
    // The three flags exist only on DefaultBuildDescriptor. For any other descriptor they are
    // null, so the receiver sees them as absent rather than false.
    val activateToolWindowWhenAdded = (this as? DefaultBuildDescriptor)?.isActivateToolWindowWhenAdded
    val activateToolWindowWhenFailed = (this as? DefaultBuildDescriptor)?.isActivateToolWindowWhenFailed
    val autoFocusContent = (this as? DefaultBuildDescriptor)?.isAutoFocusContent
    val id = getIdFrom(project, this.id)
    val title = this.title
    val workingDirectory = this.workingDir
    val startTime = this.startTime
    return BuildDescriptorModel(
        id,
        title,
        workingDirectory,
        startTime,
        activateToolWindowWhenAdded,
        activateToolWindowWhenFailed,
        autoFocusContent
    )
}

// Logs an error and falls back to the given default when the value is missing
private fun <T> logIfNull(value: T?, default: T): T {
    if (value == null) {
        // The log entry is filed under BuildHost's category, not this file's.
        val logger = Logger.getInstance(BuildHost::class.java)
        logger.error("null value")
        // The caller gets the default in place of the null, so conversion goes on after the error
        // is logged.
        return default
    }

    return value
}
