package com.jetbrains.rdserver.fileEditors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditor
import com.jetbrains.rd.ide.model.RdFileEditorId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The file editors that a client has open in a project, by the ids the client knows them under. */
class BackendFileEditorHost private constructor() {
  private val editors = ConcurrentHashMap<RdFileEditorId, FileEditor>()
  private val nextId = AtomicInteger()

  /** Gives [editor] an id for the client; the same editor keeps its id. */
  fun bind(editor: FileEditor): RdFileEditorId =
    editors.entries.firstOrNull { it.value === editor }?.key
    ?: RdFileEditorId(nextId.incrementAndGet()).also { editors[it] = editor }

  fun getEditor(id: RdFileEditorId): FileEditor? = editors[id]

  @Service(Service.Level.PROJECT)
  internal class PerClient {
    val hosts = ConcurrentHashMap<ClientId, BackendFileEditorHost>()
  }

  companion object {
    fun getInstance(session: ClientProjectSession): BackendFileEditorHost =
      session.project.getService(PerClient::class.java).hosts.computeIfAbsent(session.clientId) { BackendFileEditorHost() }
  }
}
