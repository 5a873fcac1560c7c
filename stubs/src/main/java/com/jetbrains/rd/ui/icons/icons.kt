// Stand-in for the IDE host: an icon painted into a PNG for the protocol.
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import javax.swing.Icon

fun Icon.toModel(): IconModel {
  val image = BufferedImage(iconWidth.coerceAtLeast(1), iconHeight.coerceAtLeast(1), BufferedImage.TYPE_INT_ARGB)
  val graphics = image.createGraphics()
  try {
    paintIcon(null, graphics, 0, 0)
  }
  finally {
    graphics.dispose()
  }
  val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
  return IconModel(iconWidth, iconHeight, png)
}

/** The icon that [model] carries as PNG bytes. */
fun fromModel(model: IconModel): Icon = javax.swing.ImageIcon(model.png)
