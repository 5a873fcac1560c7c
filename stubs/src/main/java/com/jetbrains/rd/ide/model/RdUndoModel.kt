// Stand-in for the IDE host: the protocol model of undo: file and editor ids, undo requests, patch items and command descriptors.
package com.jetbrains.rd.ide.model

data class RdFileId(val id: Int)
data class RdFileEditorId(val id: Int)
data class RdProjectId(val value: String)

abstract class RdAbstractUndoRequest
class RdUndoRedoRequest(
  val isUndo: Boolean,
  val fileEditorId: RdFileEditorId?,
  val fileIds: List<RdFileId>,
  val undoStackSizes: List<Int>,
  val redoStackSizes: List<Int>
) : RdAbstractUndoRequest()
class RdUndoFlushRequest : RdAbstractUndoRequest()

abstract class RdPatchItem
data class RdStackSizeItem(val fileId: RdFileId?, val undoStackSize: Int, val redoStackSize: Int) : RdPatchItem()
data class RdCmdItem(val descriptor: RdPatchCmdDescriptor) : RdPatchItem()

abstract class RdPatchCmdDescriptor
data class RdPatchCmdDescriptorStart(val name: String, val groupId: RdCmdGroupId?, val projectId: RdProjectId) : RdPatchCmdDescriptor()
data class RdPatchCmdDescriptorUpdate(val name: String, val groupId: RdCmdGroupId?, val projectId: RdProjectId) : RdPatchCmdDescriptor()
data class RdPatchCmdDescriptorFinish(val projectId: RdProjectId) : RdPatchCmdDescriptor()
data class RdPatchUndoableActionUpdate(val type: String, val refs: List<RdFileId>?, val isGlobal: Boolean,
                                       val projectId: RdProjectId) : RdPatchCmdDescriptor()

abstract class RdCmdGroupId
class RdTrnspGroupId : RdCmdGroupId()
class RdEdtGroupId : RdCmdGroupId()
class RdDelGroupId : RdCmdGroupId()
data class RdStringGroupId(val value: String) : RdCmdGroupId()
data class RdIntGroupId(val value: Int) : RdCmdGroupId()
data class RdDocGroupId(val fileId: RdFileId) : RdCmdGroupId()
data class RdUndoGroupId(val textControlId: String?, val isUndo: Boolean) : RdCmdGroupId()
