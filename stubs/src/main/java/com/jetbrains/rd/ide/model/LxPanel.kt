// Stand-in for the IDE host: the protocol model of a backend panel shown on the client through lux, and its parts.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.ViewableList

data class LxPoint(val x: Int, val y: Int)
data class LxSize(val width: Int, val height: Int)
data class LxRect(val x: Int, val y: Int, val width: Int, val height: Int)
data class LxCursor(val type: Int)
data class LxGraphicsConfiguration(val bounds: LxRect, val scaleX: Double, val scaleY: Double)

/** What the backend draws into the panel. */
class LxGraphics

/** A component of the panel made on the client side. */
class LxLocalComponent(val location: String) {
  val bounds = OptProperty<LxRect>()
  val visible = OptProperty<Boolean>()
}

open class LxPanel(val rdid: RdId, val location: String, val layoutSource: LuxLayoutSource, val graphics: LxGraphics) {
  val visible = OptProperty<Boolean>()
  val minimumSize = OptProperty<LxSize>()
  val maximumSize = OptProperty<LxSize>()
  val preferredSize = OptProperty<LxSize>()
  val cursor = OptProperty<LxCursor>()
  val localComponents = ViewableList<LxLocalComponent>()
  val graphicsConfiguration = OptProperty<LxGraphicsConfiguration>()
  val position = OptProperty<LxPoint>()
  val size = OptProperty<LxSize>()
  val requestRepaint = RdCall<Unit, Unit>()
}

class LxWindow(rdid: RdId, location: String, layoutSource: LuxLayoutSource, graphics: LxGraphics) :
  LxPanel(rdid, location, layoutSource, graphics)
