/*
 * Relays one project's command and undo events to every remote client session as patch items in
 * that client's patch engine. commandStarted opens an accumulating engine session per client and
 * pushes a start descriptor. undoableActionAdded pushes action updates only to clients that
 * already have a current session. commandFinished pushes update and finish descriptors and then
 * closes the current session. The non-empty callbacks return early for other projects. Session
 * names and descriptor prefixes come from a string table in the companion object that is decoded
 * on demand and cached by slot.
 */
package com.jetbrains.rdserver.undo

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.forEachSession
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.impl.UndoSpy
import com.intellij.openapi.command.impl.UndoableActionType
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId
import com.intellij.openapi.editor.actions.EditorActionUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rd.ide.model.RdCmdGroupId
import com.jetbrains.rd.ide.model.RdCmdItem
import com.jetbrains.rd.ide.model.RdDelGroupId
import com.jetbrains.rd.ide.model.RdDocGroupId
import com.jetbrains.rd.ide.model.RdEdtGroupId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdIntGroupId
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorFinish
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorStart
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorUpdate
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdPatchUndoableActionUpdate
import com.jetbrains.rd.ide.model.RdStringGroupId
import com.jetbrains.rd.ide.model.RdTrnspGroupId
import com.jetbrains.rd.ide.model.RdUndoGroupId
import com.jetbrains.rd.platform.getOrCreateRdProjectId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.daemon.BackendMarkupSuppressors
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.requests.BackendPatchEngineHost
import com.jetbrains.rdserver.requests.getEngine
import com.jetbrains.rdserver.vfs.bind

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.annotations.ApiStatus

/**
 * The class keeps only the project; per-command state lives in each client's engine as
 * currentSession and currentChangeScope, so start, action and finish callbacks must come in that
 * order for items to reach an open session.
 */
@ApiStatus.Experimental
class BackendUndoSpy(private val project: Project) : UndoSpy {

  override fun commandStarted(project: Project?, undoConfirmationPolicy: UndoConfirmationPolicy) {
    // The check is an equality test against the spy's own project, so a null project from the
    // platform also returns here.
    if (this.project != project) return

    if (isUndoRedoBackendFirstInProgress()) return

    // A null command name becomes empty here, so nothing null-like is appended to the session name
    // or the start text.
    val cmdName = CommandProcessor.getInstance().currentCommandName ?: ""

    withStartSession(decodeString(675532652, -675531187, 89545097623587L.toInt()) + cmdName) { session ->
      val rdProjectId = project.getOrCreateRdProjectId()
      // A transparent action already running at start is tagged with RdTrnspGroupId; otherwise the
      // start carries no group, and the group is sent later in the finish-side update.
      val groupId = if (CommandProcessor.getInstance().isUndoTransparentActionInProgress) RdTrnspGroupId() else null
      val startDescriptor = RdPatchCmdDescriptorStart(
        decodeString(1280868003, -1280856075, 13742614481380L.toInt()) + cmdName, groupId, rdProjectId)
      session.pushChange(RdCmdItem(startDescriptor))
    }
  }

  override fun undoableActionAdded(project: Project?, action: UndoableAction, type: UndoableActionType) {
    if (this.project != project) return
    if (isUndoRedoBackendFirstInProgress()) return

    withSession { session ->
      val refs = action.affectedDocuments?.mapNotNull { session.getFileId(it) }?.toList()
      // If every affected document was dropped, nothing is pushed. For example, an action touching
      // two documents that are both unbound for this client is skipped for that client.
      if (refs != null && refs.isEmpty() ) return@withSession
      val actionUpdateDescriptor = RdPatchUndoableActionUpdate(type.toString(), refs, action.isGlobal, project.getOrCreateRdProjectId())
      session.pushChange(RdCmdItem(actionUpdateDescriptor))
    }

  }

  override fun commandFinished(project: Project?, commandName: String?, commandGroupId: Any?, isTransparent: Boolean) {
    if (this.project != project) return

    if (isUndoRedoBackendFirstInProgress()) return
    val cmdName = CommandProcessor.getInstance().currentCommandName

    // withCloseSession runs the block before closing, so the update and finish items land in the
    // session that commandStarted opened.
    withCloseSession(decodeString(355944063, 355945731, 34724454641975L.toInt()) + cmdName) { session ->
      val updateDescriptor = RdPatchCmdDescriptorUpdate(
        decodeString(1050241368, 1050230443, 44185573301785L.toInt()) + commandName,
        session.getGroupId(commandGroupId, isTransparent), project.getOrCreateRdProjectId())

      // The update goes before the finish because both items go into the same change scope in the
      // order they are pushed.
      session.pushChange(RdCmdItem(updateDescriptor))
      val finishDescriptor = RdPatchCmdDescriptorFinish(project.getOrCreateRdProjectId())
      session.pushChange(RdCmdItem(finishDescriptor))
    }

  }

  override fun undoRedoPerformed(project: Project?, editor: FileEditor?, isUndo: Boolean) {
    if (this.project != project) return

    if (!isBackendFirstUndoSupported()) return
    if (undoManager().isFrontendRequestProcessing()) return

    // Only a text editor with a registered text control id can be referenced; a null editor means
    // no particular control.
    val textControlId = (editor as? TextEditor)?.editor?.let { BackendEditorHost.getTextControlId(it) }
    if (editor != null && textControlId == null) return

    val rdProjectId = project.getOrCreateRdProjectId()
    // The start and finish are pushed back to back in a fresh session, which is closed right
    // after, so an undo or redo is sent as one empty-named command.
    withStartSession(decodeString(1974370864, 1974397510, 131896471287163L.toInt())) { session ->
      session.pushChange(RdCmdItem(RdPatchCmdDescriptorStart("", RdUndoGroupId(textControlId, isUndo), rdProjectId)))
      session.pushChange(RdCmdItem(RdPatchCmdDescriptorFinish(rdProjectId)))
    }
    withCloseSession(decodeString(1974370865, -1974401466, 131896471287163L.toInt())) {  }

  }

  override fun commandMergerFlushed(project: Project?) {
  }


  private fun ClientAppSession.getFileId(docRef: DocumentReference): RdFileId? {
    // The mapping is delegated to BackendUndoManager because file ids are per client session; a
    // null result drops the document in undoableActionAdded.
    return undoManager().getFileId(this, docRef)
  }

  private fun ClientAppSession.getGroupId(commandGroupId: Any?, isTransparent: Boolean): RdCmdGroupId? {
    // isTransparent wins over any group id; the EDIT and DELETE groups are matched by identity
    // (===), not equality. For example, a String id with isTransparent true still yields
    // RdTrnspGroupId.
    return when {
      isTransparent -> RdTrnspGroupId()
      commandGroupId === EditorActionUtil.EDIT_COMMAND_GROUP -> RdEdtGroupId()
      commandGroupId === EditorActionUtil.DELETE_COMMAND_GROUP -> RdDelGroupId()
      commandGroupId is DocCommandGroupId -> null
      commandGroupId is String -> RdStringGroupId(commandGroupId)
      commandGroupId is Int -> RdIntGroupId(commandGroupId)
      commandGroupId is Document -> getDocumentGroupId(this, commandGroupId)
      else -> null
    }
  }

  private fun getDocumentGroupId(session: ClientAppSession, document: Document): RdDocGroupId? {
    // Returns null when the document has no backing file or the file is not bound to this client
    // session.
    val file = FileDocumentManager.getInstance().getFile(document) ?: return null
    val fileId = file.bind(session) ?: return null
    return RdDocGroupId(fileId)
  }

  private fun withStartSession(name: String, block: (ClientAppSession) -> Unit) {
    withSession(true) { session: ClientAppSession ->
      val clientId = session.clientId
      val sessionName = decodeString(1910985513, -1910986821, 77788536677482L.toInt()) + name +
              decodeString(1910985512, -1910992220, 77788536677482L.toInt()) + clientId
      // CoroutineStart.UNDISPATCHED runs the body in the calling thread up to its first
      // suspension, so the session is opened and the block runs before this returns unless
      // openAccumulatingSession suspends.
      BackendPatchEngineHost.getInstance(session).scope.launch(Dispatchers.EDT + ClientId.coroutineContext(), CoroutineStart.UNDISPATCHED) {
        val engine = session.getEngine()
        val startInfo = engine.openAccumulatingSession(true, sessionName, session)
        block(session)
        val definition = LifetimeDefinition()
        try {
          val lifetime = definition.lifetime
          // Markup stays suppressed, under the session name, until the accumulating session
          // completes; the finally block ends the lifetime even if waiting throws or is cancelled.
          BackendMarkupSuppressors.getInstance(session).globalSuppressor.suppress(lifetime, sessionName)
          startInfo.session.awaitCompleted()
        }
        finally {
          definition.terminate()
        }
      }
    }
  }

  private fun withCloseSession(name: String, block: (ClientAppSession) -> Unit) {
    withSession { session ->
      block(session)
      val engine = session.getEngine()
      val clientId = session.clientId
      // The name is built in the same way as the start session name: a prefix, the given name, a
      // separator, then the client id.
      engine.closeCurrentSession(decodeString(-1534555760, -1534527645, 55209044180685L.toInt()) + name +
                                 decodeString(-1534555759, -1534544375, 55209044180685L.toInt()) + clientId)
    }
  }


  private fun withSession(isStart: Boolean = false, block: (ClientAppSession) -> Unit) {
    // For a start, the block runs for every remote client; otherwise it runs only for clients
    // whose engine has a current session, so events outside a command are dropped.
    application.forEachSession(ClientKind.REMOTE) { session ->
      if (isStart) {
        block(session)
        return@forEachSession
      }
      val engine = session.getEngine()
      val currentSession = engine.currentSession
      if (currentSession != null) block(session)
    }
  }

  private fun ClientAppSession.pushChange(step: RdPatchItem) {
    // This must run inside a session block, where the engine's current change scope belongs to the
    // open session.
    this.getEngine().currentChangeScope.pushChange(step)
  }


  private fun isBackendFirstUndoSupported() : Boolean {
    return false
  }

  private fun undoManager(): BackendUndoManager {
    return UndoManager.getInstance(project) as BackendUndoManager
  }

  /**
   * With backend-first support off, this returns false without asking the undo manager.
   */
  private fun isUndoRedoBackendFirstInProgress(): Boolean {
    if(!isBackendFirstUndoSupported()) return false
    if (undoManager().isUndoInProgress) return true
    if (undoManager().isRedoInProgress) return true
    return false
  }

  companion object {
    // XOR masks applied per character position while unpacking the string table
    private val CHUNK_MASKS = intArrayOf(69, 28, 120, 15, 100, 24, 66)

    // Byte substitution table used to derive the per-string keys
    private val SHIFT_TABLE = intArrayOf(
      128, 116, 85, 178, 124, 120, 129, 67, 239, 163,
      55, 71, 17, 16, 83, 134, 168, 11, 211, 88,
      32, 207, 106, 61, 147, 185, 41, 160, 21, 18,
      30, 95, 110, 92, 171, 197, 132, 172, 142, 53,
      149, 216, 31, 103, 107, 220, 210, 104, 181, 100,
      12, 148, 243, 77, 223, 47, 146, 111, 93, 151,
      131, 9, 89, 57, 5, 90, 58, 188, 244, 214,
      247, 24, 159, 182, 176, 72, 222, 125, 99, 82,
      15, 232, 203, 141, 87, 154, 101, 228, 50, 219,
      33, 69, 208, 3, 225, 180, 192, 238, 201, 68,
      29, 209, 251, 138, 153, 117, 66, 113, 245, 218,
      174, 206, 27, 237, 123, 1, 39, 75, 84, 143,
      6, 130, 114, 183, 109, 195, 190, 191, 189, 37,
      140, 20, 226, 112, 38, 175, 43, 193, 108, 45,
      166, 167, 246, 213, 126, 215, 224, 150, 22, 200,
      10, 26, 170, 241, 14, 74, 79, 144, 49, 36,
      248, 25, 161, 34, 115, 64, 169, 177, 164, 94,
      194, 35, 76, 204, 252, 133, 119, 0, 184, 96,
      249, 121, 240, 78, 162, 86, 145, 105, 205, 221,
      250, 44, 60, 28, 229, 81, 198, 157, 4, 135,
      13, 152, 155, 2, 187, 62, 91, 158, 199, 227,
      52, 253, 254, 51, 137, 59, 196, 122, 165, 139,
      56, 235, 156, 65, 236, 136, 233, 23, 231, 255,
      186, 46, 202, 7, 19, 54, 118, 127, 234, 217,
      42, 48, 179, 98, 8, 40, 102, 173, 80, 73,
      230, 212, 242, 97, 63, 70
    )

    /**
     * Both arrays are declared before BACKEND_COMMAND_PREFIX, whose initializer calls decodeString
     * during companion initialization and needs both arrays to exist already.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * There are 20 lazily filled slots, matching the table size, so any computed slot must fall
     * below 20.
     */
    private val decodedStrings = arrayOfNulls<String>(20)

    @Suppress("unused")
    private val BACKEND_COMMAND_PREFIX: String = decodeString(-138990616, 138971140, 74148454390966L.toInt())

    private fun unpackStrings(): Array<String?> {
      val table = arrayOfNulls<String>(20)
      var count = 0
      // The first blob returns the next free slot, and the second blob starts filling from there.
      count = unpackBlob("", 7, 29, table, count)
      unpackBlob("", 80, 37, table, count)
      return table
    }

    // A blob is a sequence of chunks, each preceded by its length character (the first length is given)
    private fun unpackBlob(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
          // XOR undoes itself: each character is restored with the blob key XOR the mask for its
          // position, and the mask repeats every 7 characters. For example, index 8 uses
          // CHUNK_MASKS[1], which is 28.
          chars[i] = (chars[i].code xor (key xor CHUNK_MASKS[i % 7])).toChar()
        }
        table[count++] = String(chars).intern()
        pos += length
        // When the blob is used up, this returns the next free slot.
        if (pos >= blob.length) return count
        // The character after a chunk is not data; its code gives the length of the next chunk,
        // and pos skips past it.
        length = blob[pos].code
        pos++
      }
    }

    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // Only the low 16 bits of the mixed value are kept as the table slot.
      val slot = (index xor seed xor 0xfffff74d.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The first encoded character's low byte selects the shift, which both starting keys
      // subtract.
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = key xor seed
      // The even key starts from the low byte of key XOR seed, and the odd key starts from its
      // second byte. Each is wrapped into 0..255, so for example 10 minus a shift of 30 gives -20
      // and then 236.
      var even = (mixed and 0xff) - shift
      if (even < 0) even += 256
      var odd = ((mixed and 0xffff) ushr 8) - shift
      if (odd < 0) odd += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor even).toChar()
          // The key is rotated right by 3 within a byte and then XORed with the decoded character.
          // For example, a key of 1 becomes 32 before mixing, so each character depends on the
          // earlier characters of the same parity.
          even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor odd).toChar()
          odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      // The decoded value is cached, so each slot is decoded at most once.
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
