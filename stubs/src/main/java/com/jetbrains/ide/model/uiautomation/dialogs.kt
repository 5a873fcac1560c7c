// Stand-in for the IDE host: sizes, ids and results of UI model windows.
package com.jetbrains.ide.model.uiautomation

enum class DialogResult { OK, CANCEL, CLOSE }

/** The id of a control on the client. */
data class UIElementId(val id: String)

sealed class BeControlSize
object BeControlSizeDefault : BeControlSize()
data class BeControlSizeCustom(val width: Int, val height: Int) : BeControlSize()
