// Stand-in for the IDE host: a point relative to a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point
import javax.swing.SwingUtilities

class RelativePoint(val component: Component, val point: Point) {
  val originalComponent: Component get() = component
  val originalPoint: Point get() = point

  val screenPoint: Point get() = Point(point).also { if (component.isShowing) SwingUtilities.convertPointToScreen(it, component) }
}
