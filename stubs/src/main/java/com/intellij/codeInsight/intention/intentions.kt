// Stand-in for the IDE host: intention actions (quick fixes and intentions offered on Alt+Enter).
package com.intellij.codeInsight.intention

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface IntentionAction {
  val text: String

  fun invoke(project: Project, editor: Editor?, file: PsiFile)

  /** What the action would change; none unless the action tells. */
  fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY
}

/** An intention that chooses how it is shown in the menu. */
interface CustomizableIntentionAction : IntentionAction {
  val isShowIcon: Boolean
  val isSelectable: Boolean
  val isShowSubmenu: Boolean
  val tooltipText: String?
}

/** An intention that wraps another one. */
interface IntentionActionDelegate {
  val delegate: IntentionAction

  companion object {
    /** The innermost wrapped action. */
    @JvmStatic
    fun unwrap(action: IntentionAction): IntentionAction {
      var current = action
      while (current is IntentionActionDelegate) current = current.delegate
      return current
    }
  }
}

/** An action that asks for a place in the menu. */
interface PriorityAction {
  enum class Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }

  val priority: Priority
}
