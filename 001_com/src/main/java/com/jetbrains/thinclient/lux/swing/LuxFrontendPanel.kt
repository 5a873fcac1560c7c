package com.jetbrains.thinclient.lux.swing

import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.adapter.LuxFrontendPanelAdapter
import java.awt.Graphics
import javax.swing.JPanel

/** The local Swing panel that shows the backend panel [model]; its adapter keeps the two in step while [lifetime] lives. */
class LuxFrontendPanel(lifetime: Lifetime, model: LxPanel) : JPanel(null) {
  val luxId = model.rdid
  val adapter = LuxFrontendPanelAdapter(lifetime, this, model)

  override fun paintComponent(g: Graphics) {
    adapter.paintComponent(g)
  }

  /** Told of the signals that the panel receives from the backend and sends to it. */
  interface LuxComponentSignalListener {
    fun signalReceived(name: String, value: Any?)
    fun signalSent(name: String, value: Any?)
  }
}
