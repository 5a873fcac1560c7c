// Stand-in for the IDE host: finds the file shown in an editor.
package com.intellij.psi.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile

object PsiUtilBase {
  private val PSI_FILE = Key.create<PsiFile>("PsiUtilBase.psiFile")

  /** The file of the editor's document in [project], made once per document; none for a disposed editor or project. */
  @JvmStatic
  fun getPsiFileInEditor(editor: Editor, project: Project): PsiFile? {
    if (editor.isDisposed || project.isDisposed) return null
    val document = editor.document
    synchronized(document) {
      val file = document.getUserData(PSI_FILE) ?: PsiFile(project, document).also { document.putUserData(PSI_FILE, it) }
      return file.takeIf { it.project == project }
    }
  }
}
