// Stand-in for the IDE host: an ancestor listener that ignores every event its subclass does not override.
package com.intellij.ui

import javax.swing.event.AncestorEvent
import javax.swing.event.AncestorListener

abstract class AncestorListenerAdapter : AncestorListener {
  override fun ancestorAdded(event: AncestorEvent) {}
  override fun ancestorRemoved(event: AncestorEvent) {}
  override fun ancestorMoved(event: AncestorEvent) {}
}
