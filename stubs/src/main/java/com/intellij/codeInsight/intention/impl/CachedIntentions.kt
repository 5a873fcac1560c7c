// Stand-in for the IDE host: the intentions found at the caret, by group, and their invocation.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.psi.PsiFile
import com.intellij.openapi.editor.Editor
import javax.swing.Icon

/** An intention with the text it had when found, its options (a submenu), icon and the offset it fixes. */
class IntentionActionWithTextCaching(
  val action: IntentionAction,
  val optionActions: List<IntentionAction> = emptyList(),
  val icon: Icon? = null,
  val fixOffset: Int = -1
) {
  val text: String = action.text

  companion object {
    /** The shortcut of the action, when it is an action with one. */
    @JvmStatic
    fun getShortcutSet(action: IntentionAction): ShortcutSet? = (IntentionActionDelegate.unwrap(action) as? AnAction)?.shortcutSet
  }
}

class CachedIntentions {
  val errorFixes: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val inspectionFixes: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val intentions: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val gutters: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()
  val notifications: MutableSet<IntentionActionWithTextCaching> = LinkedHashSet()

  /** All groups in menu order. */
  val allActions: List<IntentionActionWithTextCaching>
    get() = (errorFixes + inspectionFixes + intentions + gutters + notifications).toList()

  fun getIcon(action: IntentionActionWithTextCaching): Icon? = action.icon
}

class ShowIntentionActionsHandler {
  companion object {
    /** Invokes [action] on [file]; true when it ran. */
    @JvmStatic
    fun chooseActionAndInvoke(file: PsiFile, editor: Editor?, action: IntentionAction, text: String): Boolean {
      if (file.project.isDisposed) return false
      action.invoke(file.project, editor, file)
      return true
    }
  }
}
