// Stand-in for the IDE host: file editors and the file <-> document map.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

interface FileEditor {
  val file: VirtualFile?
}

interface TextEditor : FileEditor {
  val editor: com.intellij.openapi.editor.Editor
}

@Service
open class FileDocumentManager {
  private val files = ConcurrentHashMap<Document, VirtualFile>()

  /** The file [document] was loaded from, if any. */
  fun getFile(document: Document): VirtualFile? = files[document]

  /** Records that [document] holds the text of [file]. */
  fun register(document: Document, file: VirtualFile) {
    files[document] = file
  }

  companion object {
    @JvmStatic
    fun getInstance(): FileDocumentManager = ApplicationManager.getApplication().getService(FileDocumentManager::class.java)
  }
}
