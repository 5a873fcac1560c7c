// Stand-in for the IDE host: the group ids of typing and deleting commands.
package com.intellij.openapi.editor.actions

object EditorActionUtil {
  @JvmField
  val EDIT_COMMAND_GROUP: Any = "EditGroup"
  @JvmField
  val DELETE_COMMAND_GROUP: Any = "DeleteGroup"
}
