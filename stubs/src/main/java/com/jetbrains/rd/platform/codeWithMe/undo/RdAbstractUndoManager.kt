// Stand-in for the IDE host: an undo manager with one undo and one redo stack of actions, told to an undo spy.
package com.jetbrains.rd.platform.codeWithMe.undo

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.UndoSpy
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdFileId

data class RdDocRef(val fileId: RdFileId, val docRef: DocumentReference)

abstract class RdAbstractUndoManager(val project: Project) : UndoManager() {
  private val undoStack = ArrayDeque<UndoableAction>()
  private val redoStack = ArrayDeque<UndoableAction>()
  private val merger = mutableListOf<UndoableAction>()
  @Volatile
  private var inProgress: Boolean? = null

  val undoSpy: UndoSpy by lazy { createUndoSpy() }

  override val isUndoInProgress: Boolean get() = inProgress == true
  override val isRedoInProgress: Boolean get() = inProgress == false

  protected abstract fun createUndoSpy(): UndoSpy
  protected open fun canUseOriginator(): Boolean = true

  @Synchronized
  fun undoableActionPerformed(action: UndoableAction) {
    merger.add(action)
    redoStack.clear()
  }

  @Synchronized
  fun flushCurrentCommandMerger() {
    undoStack.addAll(merger)
    merger.clear()
    undoSpy.commandMergerFlushed(project)
  }

  private fun affects(action: UndoableAction, docRef: DocumentReference?) =
    docRef == null || action.affectedDocuments?.any { it == docRef } == true

  /** The documents the stacks touch, with their ids, for [session]; [fileEditor] is the editor the request came from. */
  @Synchronized
  fun getDocRefs(session: ClientAppSession, fileEditor: FileEditor?): List<RdDocRef> =
    (undoStack + redoStack).flatMap { it.affectedDocuments?.toList() ?: emptyList() }.distinct()
      .mapNotNull { ref -> ref.file?.let { RdDocRef(RdFileId(it.id), ref) } }

  @Synchronized
  fun getStackSize(docRef: DocumentReference?, isUndo: Boolean): Int =
    (if (isUndo) undoStack else redoStack).count { affects(it, docRef) }

  @Synchronized
  fun isUndoRedoAvailable(fileEditor: FileEditor?, isUndo: Boolean): Boolean =
    (if (isUndo) undoStack else redoStack).isNotEmpty()

  @Synchronized
  fun undoOrRedo(fileEditor: FileEditor?, isUndo: Boolean) {
    flushCurrentCommandMerger()
    val action = (if (isUndo) undoStack else redoStack).removeLastOrNull() ?: return
    inProgress = isUndo
    try {
      if (isUndo) action.undo() else action.redo()
    }
    finally {
      inProgress = null
    }
    (if (isUndo) redoStack else undoStack).addLast(action)
    undoSpy.undoRedoPerformed(project, fileEditor, isUndo)
  }

  @Synchronized
  fun clearStacks(fileEditor: FileEditor?) {
    undoStack.clear()
    redoStack.clear()
    merger.clear()
  }

  @Synchronized
  fun dumpState(fileEditor: FileEditor?, title: String): String =
    "$title: undo ${undoStack.size}, redo ${redoStack.size}, merger ${merger.size}"
}
