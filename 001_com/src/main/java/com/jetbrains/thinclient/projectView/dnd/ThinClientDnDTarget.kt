/*
 * Acts as the project view's drop target on a thin client and forwards each accepted drop to the
 * backend as an action. A dragged object is accepted either as an existing
 * ThinClientDndAttachedObject or as a native drop event carrying a Java file list, which is
 * wrapped as LocalFiles. Dragged project view items are sent by their ids, while local files are
 * sent as remote file addresses built from their absolute paths.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDNativeTarget.EventInfo
import com.jetbrains.codeWithMe.model.DndFileFromClientFsToBackend
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rdclient.projectView.DnDClientTarget
import com.jetbrains.rdserver.clipboard.toRemoteFileAddress
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File
import java.io.IOException
import javax.swing.tree.TreePath

internal class ThinClientDnDTarget(private val pane: ThinClientProjectViewPane) : DnDClientTarget<ThinClientDndAttachedObject, ThinClientProjectViewNode>(pane) {
  override fun getSource(obj: Any): ThinClientDndAttachedObject? {
    return extractSupportedSourceOrNull(obj)
  }

  override fun getTarget(path: TreePath): ThinClientProjectViewNode? {
    // A tree path whose last component is not a ThinClientProjectViewNode yields no target.
    return (path.lastPathComponent as? ThinClientProjectViewNode)
  }

  override fun getTargetOrderType(target: ThinClientProjectViewNode): RdDndTargetType {
    // A missing descriptor and a descriptor without a dndTargetType both fall back to Default.
    val descriptor = target.descriptor ?: return RdDndTargetType.Default
    return descriptor.dndTargetType ?: RdDndTargetType.Default
  }

  override fun execute(
    source: ThinClientDndAttachedObject,
    target: ThinClientProjectViewNode,
    orderType: RdDndOrderType,
    actionType: RdDndActionType
  ) {
    // Nodes without an id cannot be addressed on the backend
    val targetId = target.id ?: return

    when (source) {
      is ThinClientDndAttachedObject.ProjectViewItems -> {
        val action = DndItemsInsideSelf(source.ids, targetId, actionType, orderType)
        scheduleRunDndActionOnBackend(action, pane)
      }
      is ThinClientDndAttachedObject.LocalFiles -> {
        // Execute returns without sending anything if the transferable is null, lacks the file
        // list flavor, throws while reading, or holds something other than a List.
        val files = source.filesTransferable?.run {
          val fileListFlavor = DataFlavor.javaFileListFlavor
          if (!isDataFlavorSupported(fileListFlavor)) return

          @Suppress("UNCHECKED_CAST")
          try {
            getTransferData(fileListFlavor) as? List<File>
          } catch (e: UnsupportedFlavorException) {
            return
          } catch (e: IOException) {
            return
          }
        } ?: return

        // An empty file list also ends the drop without scheduling a backend action.
        val addresses = files.map { toRemoteFileAddress(it.absolutePath) }.ifEmpty { return }
        val action = DndFileFromClientFsToBackend(addresses, targetId, actionType, orderType)
        scheduleRunDndActionOnBackend(action, pane)
      }
    }
  }

  /**
   * Only extract DnD objects that have known semantics for a remote scenario
   */
  private fun extractSupportedSourceOrNull(obj: Any): ThinClientDndAttachedObject? {
    // Objects that are already wrapped pass through unchanged; any other non-native object is
    // rejected.
    if (obj is ThinClientDndAttachedObject) return obj
    if (obj !is EventInfo) return null

    @Suppress("RedundantIf")
    if (isFileFromLocalFileSystem(obj)) return ThinClientDndAttachedObject.LocalFiles(obj.transferable)

    return null
  }

  private fun isFileFromLocalFileSystem(eventInfo: EventInfo): Boolean =
    eventInfo.transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
}
