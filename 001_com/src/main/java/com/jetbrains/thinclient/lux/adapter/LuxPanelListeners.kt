package com.jetbrains.thinclient.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Component
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener

/** Sends the panel's size and place to the backend when it is resized or moved. */
internal class LuxPanelResizeListener(private val panel: LuxFrontendPanel) : ComponentAdapter() {
  override fun componentResized(e: ComponentEvent) {
    panel.adapter.updateSizeForModel()
  }

  override fun componentMoved(e: ComponentEvent) {
    if (panel.isShowing) panel.adapter.updatePositionForModel()
  }
}

/** Sends the panel's place on screen to the backend when a window or parent that holds it moves, while [lifetime] lives. */
internal class LuxPanelParentListener(private val lifetime: Lifetime, private val panel: LuxFrontendPanel) : HierarchyListener {
  private val parentMoved = object : ComponentAdapter() {
    override fun componentMoved(e: ComponentEvent) {
      if (panel.isShowing) panel.adapter.updatePositionForModel()
    }
  }
  private val watched = ArrayList<Component>()

  init {
    lifetime.onTermination { unwatch() }
  }

  override fun hierarchyChanged(e: HierarchyEvent) {
    if (e.changeFlags.toInt() and HierarchyEvent.PARENT_CHANGED == 0) return
    unwatch()
    var parent = panel.parent
    while (parent != null) {
      parent.addComponentListener(parentMoved)
      watched.add(parent)
      parent = parent.parent
    }
  }

  private fun unwatch() {
    watched.forEach { it.removeComponentListener(parentMoved) }
    watched.clear()
  }
}
