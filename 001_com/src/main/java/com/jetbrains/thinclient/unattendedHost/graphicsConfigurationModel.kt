package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import com.jetbrains.rd.ide.model.LxRect
import java.awt.GraphicsConfiguration

/** The screen [gc] stands for, as the backend gets it: its bounds and its scale. */
fun toModel(gc: GraphicsConfiguration): LxGraphicsConfiguration {
  val bounds = gc.bounds
  val transform = gc.defaultTransform
  return LxGraphicsConfiguration(LxRect(bounds.x, bounds.y, bounds.width, bounds.height), transform.scaleX, transform.scaleY)
}
