// Stand-in for the lux renderer, which is not rebuilt here: it keeps a bitmap of the panel's size and draws it.
package com.jetbrains.thinclient.lux.rendering

import com.jetbrains.rd.ide.model.LxGraphics
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import javax.swing.JComponent

class LuxRenderer(lifetime: Lifetime, private val panel: JComponent, private val graphics: LxGraphics) {
  val listeners = mutableListOf<LuxRendererListener>()
  private var bitmap: BufferedImage? = null

  init {
    lifetime.onTermination { bitmap = null }
  }

  val bitmapSizeInBytes: Long get() = bitmap?.let { it.width.toLong() * it.height * 4 } ?: 0

  /** Makes a bitmap of the panel's size, if it has one. */
  fun updateRenderer() {
    bitmap = if (panel.width > 0 && panel.height > 0) BufferedImage(panel.width, panel.height, BufferedImage.TYPE_INT_ARGB) else null
    listeners.forEach { it.rendererUpdated() }
  }

  fun draw(g: Graphics2D) {
    bitmap?.let { g.drawImage(it, 0, 0, null) }
  }
}
