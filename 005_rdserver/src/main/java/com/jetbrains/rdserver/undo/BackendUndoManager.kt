/*
 * Runs undo and redo requests from a frontend client against the backend undo stacks of one
 * project, and handles flush requests. After an undo or redo, it checks each file's backend stack
 * sizes against the sizes the frontend sent and pushes an RdStackSizeItem per file into the
 * ChangeScope. Any mismatch is logged, and the stacks are cleared if backend fallback is on. Two
 * atomic flags mark when a frontend request is running, and one of them turns off originator use.
 * Log texts come from a packed string table that the companion object unpacks at class load and
 * decodes once per entry.
 */
package com.jetbrains.rdserver.undo

import com.intellij.ide.impl.UndoRemoteBehaviorService
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.UndoSpy
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdAbstractUndoRequest
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdStackSizeItem
import com.jetbrains.rd.ide.model.RdUndoFlushRequest
import com.jetbrains.rd.ide.model.RdUndoRedoRequest
import com.jetbrains.rd.ide.requests.ChangeScope
import com.jetbrains.rd.platform.codeWithMe.undo.RdAbstractUndoManager
import com.jetbrains.rdserver.fileEditors.BackendFileEditorHost
import com.jetbrains.rdserver.requests.RequestExecutionContext
import com.jetbrains.rdserver.vfs.bind
import java.util.concurrent.atomic.AtomicBoolean
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class BackendUndoManager(project: Project) : RdAbstractUndoManager(project) {
  /**
   * True only while undoOrRedo runs for a frontend request. The finally block resets it even if
   * the undo throws; isFrontendRequestProcessing exposes it.
   */
  private val isFrontendUndoRequestProcessing = AtomicBoolean()
  /**
   * Set and cleared only by frontendRequestExecutionStarted/Finished, so callers must pair those
   * calls. While it is set, canUseOriginator returns false.
   */
  private val isFrontendRequestExecuting = AtomicBoolean()

  override fun createUndoSpy(): UndoSpy = BackendUndoSpy(project)

  override fun canUseOriginator(): Boolean = !isFrontendRequestExecuting.get()

  /**
   * Prefers the reference's own file. Otherwise it maps the document to a file through
   * FileDocumentManager and returns null if there is no document or the document has no file.
   */
  fun getFileId(session: ClientAppSession, docRef: DocumentReference): RdFileId? {
    val file = docRef.file
    return if (file != null) {
      file.bind(session)
    }
    else {
      val document = docRef.document ?: return null
      val documentFile = FileDocumentManager.getInstance().getFile(document) ?: return null
      documentFile.bind(session)
    }
  }

  internal fun frontendRequestExecutionStarted() {
    isFrontendRequestExecuting.set(true)
  }

  internal fun frontendRequestExecutionFinished() {
    isFrontendRequestExecuting.set(false)
  }

  /**
   * Request subtypes other than undo/redo and flush are ignored without error.
   */
  internal fun handleFrontendRequest(
    context: RequestExecutionContext,
    changeScope: ChangeScope,
    request: RdAbstractUndoRequest
  ) {
    if (request is RdUndoRedoRequest) {
      handleUndoRedoRequest(context, changeScope, request)
    }
    else if (request is RdUndoFlushRequest) {
      handleUndoFlushRequest()
    }
  }

  internal fun isFrontendRequestProcessing(): Boolean = isFrontendUndoRequestProcessing.get()

  private fun handleUndoRedoRequest(
    context: RequestExecutionContext,
    changeScope: ChangeScope,
    request: RdUndoRedoRequest
  ) {
    // Long.toInt keeps only the low 32 bits. The result is the key that every decryptString call
    // in this method uses.
    val stringKey = 96135271073889L.toInt()
    val isUndo = request.isUndo
    val fileEditor = getFileEditor(context, request)
    val docRefs = getDocRefs(context.appSession, fileEditor)
    // Keeps only the document references whose fileId is listed in request.fileIds, so sizes are
    // compared only for files the frontend reported.
    val fileOffsetsMap = docRefs.filter { request.fileIds.contains(it.fileId) }

    // Collects every mismatch found by pushStackSizeItem. It stays null when nothing needs
    // reporting.
    var errorMessage: String? = null

    // Pushes the backend undo and redo sizes when they agree with the frontend. On disagreement it
    // pushes -1 for both and records a message, so the frontend still receives an item for that
    // file.
    fun pushStackSizeItem(
      fileId: RdFileId?,
      docRef: DocumentReference?) {
      val itemStringKey = 44540019219853L.toInt()
      val undoStackSize = getStackSize(docRef, true)
      val redoStackSize = getStackSize(docRef, false)
      val item = if (sameStackSizes(fileId, request, undoStackSize, redoStackSize)) {
        RdStackSizeItem(fileId, undoStackSize, redoStackSize)
      }
      else {
        val mismatchMessage = decryptString(1208355544, 1208356129, itemStringKey) + fileId +
                decryptString(1208355547, -1208361850, itemStringKey)
        // The first message is stored as is; later ones are appended on new lines, so all
        // mismatches reach one report.
        when (errorMessage) {
          null -> errorMessage = mismatchMessage
          else -> errorMessage += "\n$mismatchMessage"
        }
        RdStackSizeItem(fileId, -1, -1)
      }
      changeScope.pushChange(item)
    }

    // If undo/redo is unavailable, no stack items are pushed and only the error is reported.
    if (isUndoRedoAvailable(fileEditor, isUndo)) {
      isFrontendUndoRequestProcessing.set(true)
      try {
        undoOrRedo(fileEditor, isUndo)
      } finally {
        isFrontendUndoRequestProcessing.set(false)
      }

      if (UndoRemoteBehaviorService.debugExperimentalFrontendUndo()) {
        LOG.warn(dumpState(fileEditor, decryptString(1018093374, 1018094578, stringKey)))
      }

      // The null fileId is the entry that getIndex maps to slot 0 of the frontend size lists.
      // Per-file entries follow it.
      pushStackSizeItem(null, null)
      for ((fileId, doc) in fileOffsetsMap) {
        pushStackSizeItem(fileId, doc)
      }
    }
    else {
      errorMessage = decryptString(1018093375, 1018082120, stringKey)
    }

    // Reports only when there was a mismatch or undo/redo was unavailable.
    errorMessage?.let { reportUndoCorruption(fileEditor, it) }
  }

  private fun handleUndoFlushRequest() {
    flushCurrentCommandMerger()
  }

  /**
   * Always logs the fallback flag, the messages and a state dump. Only when fallback is enabled
   * does it clear the stacks and log the state again.
   */
  private fun reportUndoCorruption(fileEditor: FileEditor?, errorMessage: String) {
    val stringKey = 24200956856566L.toInt()
    val useBackendFallback = UndoRemoteBehaviorService.isBackendFallbackEnabled()
    val state = dumpState(fileEditor, decryptString(-1183850586, 1183873284, stringKey))
    LOG.warn(decryptString(-1183850585, 1183850701, stringKey) + useBackendFallback + "\n" +
             errorMessage + "\n" +
             state)

    if (useBackendFallback) {
      clearStacks(fileEditor)
      LOG.warn(dumpState(fileEditor, decryptString(-1183850588, -1183859817, stringKey)))
    }
  }

  /**
   * Returns null when the request names no editor. Throws IllegalArgumentException when the
   * session has no session for this project or the editor id is unknown.
   */
  private fun getFileEditor(context: RequestExecutionContext, request: RdUndoRedoRequest): FileEditor? {
    val stringKey = 16034195896603L.toInt()
    val fileEditorId = request.fileEditorId ?: return null
    val session = context.appSession.projectSessions.firstOrNull { it.project == project }
      ?: throw IllegalArgumentException(decryptString(1082977864, 1082962058, stringKey))
    return BackendFileEditorHost.getInstance(session).getEditor(fileEditorId)
      ?: throw IllegalArgumentException(decryptString(1082977871, -1082970841, stringKey))
  }

  /**
   * A file missing from the request (index -1) counts as matching. Otherwise both size lists must
   * hold an entry at the index getIndex returns.
   */
  private fun sameStackSizes(
    fileId: RdFileId?,
    frontendRequest: RdUndoRedoRequest,
    backendUndoStackSize: Int,
    backendRedoStackSize: Int
  ): Boolean {
    val indexToTake = getIndex(fileId, frontendRequest)
    if (indexToTake == -1) return true
    if (backendUndoStackSize != frontendRequest.undoStackSizes[indexToTake]) return false
    if (backendRedoStackSize != frontendRequest.redoStackSizes[indexToTake]) return false
    return true
  }

  /**
   * A null fileId maps to 0 and a listed file to its position plus one. For fileIds [A, B, C], C
   * gives 3. An unlisted file gives -1.
   */
  private fun getIndex(
    fileId: RdFileId?,
    request: RdUndoRedoRequest): Int {
    return when {
      fileId == null -> {
        0
      }
      else -> {
        var foundIndex = -1
        var i = 0
        for (id in request.fileIds) {
          if (id == fileId) {
            foundIndex = i
            break
          }
          i++
        }
        if (foundIndex == -1) {
          -1
        } else foundIndex + 1
      }
    }
  }

  companion object {
    /**
     * encryptedStrings is filled by init in unpack order. decryptedStrings caches each decoded
     * entry by the same slot.
     */
    private val encryptedStrings = arrayOfNulls<String>(16)
    private val decryptedStrings = arrayOfNulls<String>(16)

    // Per-position masks used when unpacking the string table
    private val TABLE_MASKS = intArrayOf(87, 63, 67, 38, 23, 25, 90)

    // Key chosen by the first character of a string table entry
    private val ENTRY_KEYS = intArrayOf(
      251, 126, 120, 79, 214, 85, 255, 195, 226, 237,
      207, 26, 56, 46, 158, 241, 104, 253, 0, 240,
      178, 209, 140, 12, 80, 54, 5, 175, 245, 47,
      197, 125, 184, 52, 6, 165, 61, 216, 111, 147,
      69, 223, 68, 117, 200, 42, 73, 224, 45, 77,
      129, 87, 121, 182, 243, 105, 190, 55, 78, 32,
      118, 18, 173, 139, 185, 29, 169, 167, 174, 81,
      171, 219, 37, 31, 201, 9, 170, 161, 254, 96,
      22, 119, 90, 181, 40, 177, 123, 152, 172, 155,
      156, 95, 220, 150, 14, 218, 162, 247, 34, 233,
      205, 210, 103, 86, 20, 50, 246, 160, 4, 57,
      186, 132, 91, 193, 58, 189, 51, 133, 94, 194,
      70, 211, 252, 101, 102, 115, 136, 232, 82, 148,
      65, 180, 146, 143, 83, 122, 35, 231, 187, 151,
      212, 137, 84, 107, 149, 72, 43, 206, 208, 92,
      30, 112, 215, 191, 229, 235, 163, 128, 19, 60,
      183, 74, 242, 33, 228, 142, 106, 168, 188, 164,
      225, 134, 145, 244, 38, 110, 238, 7, 109, 166,
      8, 3, 135, 66, 89, 88, 15, 13, 36, 227,
      41, 44, 239, 23, 192, 59, 213, 196, 141, 63,
      127, 113, 116, 53, 138, 16, 28, 97, 39, 248,
      176, 199, 67, 236, 144, 100, 234, 179, 250, 10,
      159, 153, 49, 25, 75, 221, 124, 114, 217, 71,
      203, 222, 21, 130, 131, 204, 24, 48, 202, 64,
      62, 2, 108, 76, 17, 93, 249, 1, 27, 230,
      154, 198, 99, 157, 11, 98
    )

    init {
      // Unpacks the string table from two packed parts; each chunk is followed by the length of the next one
      var count = 0
      // Holds the packed characters of the current part. It is reassigned when the second part
      // starts.
      var data = ""
      var dataLength = data.length
      var chunkLength = 7
      var position = -1
      var mask = 13
      var lastPart = false
      while (true) {
        // position starts at -1, so the first chunk starts at 0. With chunkLength 7, the substring
        // is 0..7 and position becomes 7. If data[7] exists, its code is the next length, and this
        // increment skips it.
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var j = 0
        do {
          // j % 7 cycles through the seven masks. Each is XORed with the part's own mask.
          chars[j] = (chars[j].code xor (mask xor TABLE_MASKS[j % 7])).toChar()
          j++
        } while (j < chars.size)
        encryptedStrings[count++] = String(chars).intern()
        position += chunkLength
        if (position < dataLength) {
          chunkLength = data[position].code
          continue
        }
        // After the first part ends, the second is loaded with mask 87 and initial length 10. The
        // end of the second part stops the loop.
        if (lastPart) break
        data = ""
        dataLength = data.length
        chunkLength = 10
        position = -1
        mask = 87
        lastPart = true
      }
    }

    private val LOG = Logger.getInstance(BackendUndoManager::class.java)

    // Decodes and caches a string table entry
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      // Keeps the low 16 bits of the mix, which becomes both the table index and the cache slot.
      val slot = (index xor key xor 0x1758) and 0xffff
      // Each slot is decoded at most once. Later calls return the cached string.
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        val entryKey = ENTRY_KEYS[chars[0].code and 0xff]
        val mixed = seed xor key
        // Both keys come from seed xor key: its low byte for even positions, its second byte for
        // odd ones, each less the entry key and wrapped into 0..255. For example, a byte of 10
        // with an entry key of 20 gives -10, which wraps to 246.
        var evenKey = (mixed and 0xff) - entryKey
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - entryKey
        if (oddKey < 0) {
          oddKey += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // Rotates the 8-bit key right by 3 and XORs in the decoded character. Each character
            // of a parity therefore depends on the ones decoded before it.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
