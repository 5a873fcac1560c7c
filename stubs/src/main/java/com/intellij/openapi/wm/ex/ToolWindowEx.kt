// Stand-in for the IDE host: a tool window with its decorator, gear actions and empty text.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowType
import com.intellij.openapi.wm.impl.InternalDecorator
import com.intellij.util.ui.StatusText
import javax.swing.Icon

interface ToolWindowEx : ToolWindow {
  fun getDecorator(): InternalDecorator
  fun getDecoration(): ToolWindowDecoration
  fun setAdditionalGearActions(additionalGearActions: ActionGroup?)
  fun getEmptyText(): StatusText?
  fun getInternalType(): ToolWindowType
  fun stretchWidth(value: Int)
  fun stretchHeight(value: Int)

  /** What a tool window's header shows besides its title: the icon and extra gear actions. */
  class ToolWindowDecoration(val icon: Icon?, val actionGroup: ActionGroup?)
}
