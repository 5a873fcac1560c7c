// Stand-in for the IDE host: the protocol model of a tool window shown to a client.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

enum class BeToolWindowState { Hidden, Shown, Active }

enum class BeToolWindowPosition { Left, Right, Bottom }

/** A text the client shows. */
class BeTextLabel(text: String) {
  val text: IProperty<String> = Property(text)
}

class BeToolWindow(val position: BeToolWindowPosition, val canCloseContents: Boolean, val sideTool: Boolean, val title: BeTextLabel) {
  /** Set by the host and by the client; unset until the client reports it. */
  val state: IOptProperty<BeToolWindowState> = OptProperty()
}
