package com.jetbrains.rdserver.lux.awt

import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import java.awt.Window
import javax.swing.JDialog

/** A dialog owned by [owner] that holds [component] while it is shown on the client; [originalParent] is where it came from. */
class LuxHostPanelDialog(lifetime: Lifetime, owner: Window, component: Component, val originalParent: Container?,
                         layoutSource: LuxLayoutSource) : JDialog(owner), LuxHostPanel {
  init {
    contentPane.add(component, BorderLayout.CENTER)
  }

  override val adapter: LuxPanelAdapter = LuxPanelAdapter(this, lifetime, component, layoutSource)
}
