// Stand-in for the IDE host: computes the preview of an intention.
package com.intellij.codeInsight.intention.impl.preview

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.Callable

class IntentionPreviewComputable(
  private val project: Project,
  private val action: IntentionAction,
  private val file: PsiFile,
  private val editor: Editor,
  private val fixOffset: Int
) : Callable<IntentionPreviewInfo> {
  /**
   * fixOffset is ignored here, and the preview runs on the given file; the platform previews on a
   * copy.
   */
  override fun call(): IntentionPreviewInfo = action.generatePreview(project, editor, file)
}
