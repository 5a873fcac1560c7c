package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDEvent
import com.intellij.openapi.application.EDT
import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.codeWithMe.model.DndFileFromBackendToClientFs
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rdclient.projectView.DnDClientSource
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode

import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.awt.dnd.DragSourceDropEvent
import java.io.File
import java.io.IOException

import javax.swing.JRootPane
import javax.swing.SwingUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.Nls

@Suppress("UnstableApiUsage")
class ThinClientDnDSource(
  private val pane: ThinClientProjectViewPane,
) : DnDClientSource(pane) {
  /**
   * Decide whether to start a single- or multi-selection drag-n-drop operation.
   *
   * @param action      requested drag action (not used)
   * @param dragOrigin  drag origin point
   * @return true if the drag should be started, false otherwise
   */
  override fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean = pane.selectedUserObjects.any()

  /**
   * Creates DnD bean with relevant data info to request drag operation.
   *
   * @param action      requested drag action (not used)
   * @param dragOrigin  drag origin point
   * @return the [DnDDragStartBean] to start the D&D operation, or null if nothing can be dragged
   */
  override fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean? {
    val selectedNodes = pane.selectedUserObjects.filterIsInstance<ThinClientProjectViewNode>()
    if (selectedNodes.isEmpty()) return null
    val name: String = selectedNodes.first().name
    val ids: List<Int> = selectedNodes.mapNotNull { node -> node.id }.ifEmpty { return null }
    return DnDDragStartBean(ThinClientDndAttachedObject.ProjectViewItems(name, ids))
  }

  /**
   * Returns a name of a dragged item for visual representation.
   *
   * @param bean dnd bean that used to drag item
   * @return the name of a dragged item
   */
  override fun getName(bean: DnDDragStartBean): @Nls String? {
    return when (val attachedObject: Any? = bean.attachedObject) {
      is ThinClientDndAttachedObject.ProjectViewItems -> attachedObject.name
      is ThinClientDndAttachedObject.LocalFiles -> getCopiedFileName(attachedObject)
      else -> null
    }
  }

  /**
   * Initiates an operation on backend to copy files into local file system of client
   * when project view items are dropped outside of the product window.
   *
   * @param dragEvent info about drag event
   * @param dropEvent info about drop event
   */
  override fun dragDropEnd(dragEvent: DnDEvent?, dropEvent: DragSourceDropEvent?) {
    if (dragEvent == null || dropEvent == null || dropEvent.dropSuccess)
      return

    val data: Any? = dragEvent.attachedObject
    if (data !is ThinClientDndAttachedObject.ProjectViewItems)
      return

    pane.binding.lifetime.coroutineScope.launch(Dispatchers.EDT) {
      val screenPoint: Point = dropEvent.location ?: return@launch
      val rootPane: JRootPane = SwingUtilities.getRootPane(pane.tree) ?: return@launch
      SwingUtilities.convertPointFromScreen(screenPoint, rootPane)
      val isInProduct: Boolean = rootPane.contains(screenPoint)
      if (!isInProduct) {
        val request: AbstractRdProjectViewDndAction = createProjectViewToClientFsDndRequest(data)
        withContext(Dispatchers.Default) {
          scheduleRunDndActionOnBackend(request, pane)
        }
      }
    }
  }


  private fun createProjectViewToClientFsDndRequest(source: ThinClientDndAttachedObject.ProjectViewItems): AbstractRdProjectViewDndAction =
    DndFileFromBackendToClientFs(
      source.ids,
      RdDndActionType.Copy,
      RdDndOrderType.None,
    )

  private fun getCopiedFileName(data: ThinClientDndAttachedObject.LocalFiles): @Nls String? {
    val transferable: Transferable? = data.filesTransferable
    val flavor: DataFlavor = DataFlavor.javaFileListFlavor
    val files: List<*>? =
      if (transferable != null && transferable.isDataFlavorSupported(flavor)) {
        try {
          transferable.getTransferData(flavor) as? List<*>
        }
        catch (e: UnsupportedFlavorException) {
          null
        }
        catch (e: IOException) {
          null
        }
      }
      else null
    return files.let { fileNames ->
      when {
        fileNames.isNullOrEmpty() -> PlatformFrontendSplitBundle.message(
          decodeString(-571858410 - 32582, -571858410 - 15696, 47726248492265L.toInt()))
        else -> PlatformFrontendSplitBundle.message(
          decodeString(-571858410 - 32567, -571858410 - 40104, 47726248492265L.toInt()),
          (fileNames.first() as File).name, fileNames.size - 1)
      }
    }
  }

  private companion object {
    /** XOR masks applied, by position, to the characters of each stored segment. */
    private val SEGMENT_MASKS = intArrayOf(1, 40, 124, 41, 15, 74, 100)

    /** Key offsets, chosen by the low byte of the first character of a stored string. */
    private val KEY_OFFSETS = intArrayOf(
      43, 247, 242, 91, 190, 77, 8, 246, 171, 12,
      181, 207, 149, 51, 9, 185, 178, 7, 106, 235,
      138, 188, 101, 241, 139, 96, 48, 16, 103, 11,
      184, 67, 234, 152, 114, 187, 210, 119, 21, 60,
      133, 175, 4, 140, 29, 66, 216, 26, 125, 42,
      209, 172, 90, 53, 3, 83, 250, 144, 193, 97,
      153, 160, 89, 220, 231, 86, 198, 94, 88, 166,
      111, 100, 71, 176, 95, 27, 25, 177, 123, 32,
      154, 189, 215, 150, 243, 248, 117, 49, 156, 159,
      168, 219, 30, 55, 148, 17, 0, 183, 226, 24,
      72, 79, 78, 173, 64, 45, 186, 5, 110, 33,
      236, 204, 233, 213, 132, 245, 222, 99, 75, 1,
      31, 127, 197, 179, 19, 157, 208, 93, 20, 15,
      113, 165, 41, 237, 244, 46, 239, 211, 102, 151,
      225, 59, 180, 28, 39, 134, 36, 22, 203, 223,
      195, 107, 37, 18, 104, 10, 112, 194, 82, 128,
      81, 146, 121, 85, 205, 228, 217, 135, 2, 158,
      182, 200, 98, 161, 214, 108, 57, 251, 124, 58,
      192, 169, 206, 35, 62, 122, 137, 68, 14, 202,
      116, 229, 131, 73, 252, 129, 230, 84, 162, 109,
      120, 61, 92, 142, 143, 126, 87, 221, 163, 201,
      170, 212, 13, 52, 255, 249, 174, 74, 167, 56,
      115, 6, 34, 196, 253, 80, 47, 141, 232, 224,
      199, 44, 38, 240, 136, 227, 218, 145, 147, 40,
      130, 191, 50, 54, 164, 65, 155, 23, 63, 70,
      69, 238, 254, 118, 105, 76,
    )

    private val encryptedStrings: Array<String?> = arrayOfNulls(10)
    private val decodedStrings: Array<String?> = arrayOfNulls(10)

    init {
      val count = readSegments("", 4, 79, 0)
      readSegments("", ')'.code, 39, count)
    }

    /**
     * Splits [blob] into length-prefixed segments (the first length is given separately),
     * unmasks each one and stores it into [encryptedStrings] starting at [start].
     */
    private fun readSegments(blob: String, firstLength: Int, key: Int, start: Int): Int {
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = blob.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor SEGMENT_MASKS[j % 7])).toChar()
        }
        encryptedStrings[count++] = String(chars).intern()
        offset += length
        if (offset >= blob.length) return count
        length = blob[offset].code
        offset++
      }
    }

    /** Decodes an entry of [encryptedStrings] and caches the result. */
    private fun decodeString(selector: Int, seed: Int, salt: Int): String {
      val index = (selector xor salt xor 0xffffde3e.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      val offset = KEY_OFFSETS[chars[0].code and 0xff]
      val mixed = seed xor salt
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
