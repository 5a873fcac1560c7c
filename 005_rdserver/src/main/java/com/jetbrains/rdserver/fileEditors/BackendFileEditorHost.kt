package com.jetbrains.rdserver.fileEditors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditor
import com.jetbrains.rd.ide.model.RdFileEditorId
import java.util.concurrent.ConcurrentHashMap

/** The file editors a client has open in a project, by the id the client knows them by. */
class BackendFileEditorHost private constructor() {
  private val editors = ConcurrentHashMap<RdFileEditorId, FileEditor>()

  fun getEditor(id: RdFileEditorId): FileEditor? = editors[id]

  fun registerEditor(id: RdFileEditorId, editor: FileEditor) {
    editors[id] = editor
  }

  @Service(Service.Level.PROJECT)
  internal class PerClient {
    val hosts = ConcurrentHashMap<ClientId, BackendFileEditorHost>()
  }

  companion object {
    fun getInstance(session: ClientProjectSession): BackendFileEditorHost =
      session.project.getService(PerClient::class.java).hosts.computeIfAbsent(session.clientId) { BackendFileEditorHost() }
  }
}
