/*
 * Builds translucent overlays that mark which parts of a Swing component tree are drawn by
 * BeControl-marked components and which by LuxFrontendPanel components. A caller passes each
 * component and its parent chain to handleComponent. That method adds or subtracts the component's
 * visible rectangle, converted to drawComponent coordinates, in two Area accumulators and a path
 * of outlines. Trees, tables and lists with no marked ancestor are classified through their cell
 * renderers instead. paint must run after every component is handled, because it fills whatever
 * has accumulated. Registry keys and the client property name come from decodeString, which caches
 * entries of a table built once in the companion initializer.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * The accumulators are never cleared, so every handled component adds to the result until paint is
 * called.
 */
private class AreaPainter(
  val drawComponent: Component,
  val g: Graphics2D,
) {
  /**
   * Union of the visible rectangles of outermost BeControls, minus any LuxControls nested inside
   * them.
   */
  private val beControlShape: Area = Area()

  /**
   * Union of outermost LuxFrontendPanels, minus BeControls whose nearest marked ancestor is a
   * LuxControl.
   */
  private val luxControlShape: Area = Area()

  /**
   * Outlines of LuxControls nested in a BeControl. Their area is cut out of beControlShape, so
   * paint strokes them opaquely to keep them visible.
   */
  private val beControlLine = GeneralPath()

  fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
    // parents is expected to start with the component itself; skip(1) drops it, so the search
    // returns the nearest marked ancestor, or null, which makes both ancestor flags false.
    val ancestor = parents.skip(1).find { parent -> isLuxControl(parent) || isBeControl(parent) }

    val isBeControl = isBeControl(component)
    val isLuxControl = isLuxControl(component)
    val isAncestorBeControl = isBeControl(ancestor)
    val isAncestorLuxControl = isLuxControl(ancestor)

    // A nested control of the same kind adds nothing, because the outer control's rectangle
    // already covers it.
    if (isBeControl && isAncestorBeControl)
      return // ignore
    if (isLuxControl && isAncestorLuxControl)
      return // ignore

    when {
      isBeControl -> {
        val visibleBounds = visibleBounds(component, drawComponent)
        beControlShape.add(Area(visibleBounds))
        // Example: a Lux panel at (0,0,100,100) holding a BeControl at (10,10,20,20) leaves a
        // 20x20 hole in luxControlShape, filled by beControlShape, so the two fills never overlap.
        if (isAncestorLuxControl) {
          luxControlShape.subtract(Area(visibleBounds)) // BeControl inside LuxControl
        }
      }
      isLuxControl -> {
        val visibleBounds = visibleBounds(component, drawComponent)
        luxControlShape.add(Area(visibleBounds))
        if (isAncestorBeControl) {
          // The rectangle is appended unconnected, so each outline stays a separate closed figure
          // in the path.
          beControlLine.append(visibleBounds, false) // LuxControl inside BeControl
          beControlShape.subtract(Area(visibleBounds))
        }
      }
      isAncestorLuxControl -> {
        // unmarked component whose nearest marked ancestor is a LuxControl: it stays part of the Lux area
        val visibleBounds = visibleBounds(component, drawComponent)
        // Removing its rectangle keeps any Be area added earlier for the same pixels from covering
        // this Lux content.
        beControlShape.subtract(Area(visibleBounds))
      }
      // Unmarked components inside a BeControl are already covered, so only those with no marked
      // ancestor get their renderers inspected.
      !isAncestorBeControl -> {
        handleRenderersIfNeeded(component)
      }
    }
  }

  /**
   * Classifies JTree, JTable and JList content by asking their renderers for the component of each
   * row or cell; other component types are ignored. When the registry flag is off, only the first
   * row is examined, because handleRenderer then colors the whole visible area from it.
   */
  fun handleRenderersIfNeeded(component: JComponent) {
    val preciseHighlighting: Boolean = Registry.get(decodeString(-1089796493, -1089790668, 1089766306)).asBoolean()

    when (component) {
      is JTree -> {
        for (row in 0..<component.rowCount) {
          val path = component.getPathForRow(row)
          val treeNode = path.getLastPathComponent()
          // The renderer is asked for an unselected, collapsed leaf without focus, whatever the
          // row's real state is.
          val rendererComponent = component.cellRenderer.getTreeCellRendererComponent(
            component,
            treeNode,
            false,
            false,
            true,
            row,
            false
          )

          // place the renderer at the row's bounds
          val bounds = component.getRowBounds(row)
          // Bounds are required because handleRenderer lays the renderer out and offsets child
          // rectangles by its x and y.
          rendererComponent.setBounds(bounds)

          handleRenderer(component, rendererComponent, treeNode, preciseHighlighting)
          if (!preciseHighlighting)
            break
        }
      }
      is JTable -> {
        for (row in 0..<component.rowCount) {
          // For a table, every column of a row is checked before the non-precise break ends the
          // loop after that first row.
          for (column in 0..<component.columnCount) {
            val value = component.getValueAt(row, column)
            val rendererComponent = component.getCellRenderer(row, column)
              .getTableCellRendererComponent(
                component,
                value,
                false,
                false,
                row,
                column
              )

            // place the renderer at the cell's bounds
            val bounds = component.getCellRect(row, column, false)
            rendererComponent.setBounds(bounds)

            handleRenderer(component, rendererComponent, value, preciseHighlighting)
          }

          if (!preciseHighlighting)
            break
        }
      }
      is JList<*> -> {
        for (i in 0..<component.model.size) {
          val value = component.model.getElementAt(i)

          // The cast is needed because JList<*> exposes its renderer only through a star
          // projection.
          val rendererComponent = (component.cellRenderer as ListCellRenderer<Any>)
            .getListCellRendererComponent(component, value, i, false, false)

          // place the renderer at the cell's bounds
          val bounds = component.getCellBounds(i, i)
          rendererComponent.setBounds(bounds)

          handleRenderer(component, rendererComponent, value, preciseHighlighting)
          if (!preciseHighlighting)
            break
        }
      }
    }
  }

  fun handleRenderer(component: JComponent, rendererComponent: Component, nodeValue: Any?, preciseHighlighting: Boolean) {
    // The first filter's lambda parameter shadows the method's component parameter; it refers to
    // each traversed descendant.
    val detectedJComponents = UIUtil.uiTraverser(rendererComponent)
      .preOrderDfsTraversal()
      .filter { component -> component.isVisible}
      .filter { isLuxControl(it) || isBeControl(it) }

    // A node whose value is itself a BeControl always takes the coarse branch, which marks the
    // whole visible area as Be.
    if (preciseHighlighting && !isBeControlData(nodeValue)) {
      UIUtil.layoutRecursively(rendererComponent)

      // skip renderers outside the visible part of the component
      if (rendererComponent.bounds.intersection(component.visibleRect).isEmpty)
        return

      for (detectedComponent in detectedJComponents) {
        val isBe = isBeControl(detectedComponent)
        val targetShape = when {
          isBe -> beControlShape
          isLuxControl(detectedComponent) -> luxControlShape
          else -> continue
        }

        // Example: a child at (5,2,30,10) in a renderer placed at (0,40,200,20) is clipped to
        // (0,0,200,20), then shifted to (5,42,30,10) in host coordinates, then converted to
        // drawComponent space.
        val componentBounds = SwingUtilities.convertRectangle(detectedComponent, Rectangle(detectedComponent.size), rendererComponent)
        val intersectedComponentBounds = componentBounds.intersection(Rectangle(0, 0, rendererComponent.width, rendererComponent.height))
        if (intersectedComponentBounds.isEmpty)
          continue
        intersectedComponentBounds.x += rendererComponent.x
        intersectedComponentBounds.y += rendererComponent.y

        val drawConvertedComponentBounds = SwingUtilities.convertRectangle(component, intersectedComponentBounds, drawComponent)
        targetShape.add(Area(drawConvertedComponentBounds))
      }
    }
    else {
      // Coarse mode colors the host's entire visible rectangle according to the first detected
      // component. If nothing was detected, first() yields null, so only a BeControl node value
      // can mark the area.
      val bounds = visibleBounds(component, drawComponent)
      val firstDetected = detectedJComponents.first()
      if (isBeControl(firstDetected) || isBeControlData(nodeValue)) {
        beControlShape.add(Area(bounds))
      }
      else if (isLuxControl(firstDetected)) {
        luxControlShape.add(Area(bounds))
      }
    }
  }

  /**
   * visibleRect is in the component's own space; converting it places all shapes in one coordinate
   * system.
   */
  private fun visibleBounds(component: JComponent, drawComponent: Component): Rectangle =
    SwingUtilities.convertRectangle(component, component.visibleRect, drawComponent)

  /**
   * Be is filled after Lux, so its color lies on top wherever the shapes overlap. The outlines are
   * stroked last.
   */
  fun paint() {
    val luxColorParam: RegistryValue = Registry.get(decodeString(1112058482, -1112063890, -1112068178))
    val luxAlphaParam: RegistryValue = Registry.get(decodeString(1112058481, -1112060047, -1112068178))
    val luxColor: Color = getColor(luxColorParam, luxAlphaParam)

    val beColorParam = Registry.get(decodeString(1112058480, 1112065306, -1112068178))
    val beAlphaParam = Registry.get(decodeString(1112058487, 1112073355, -1112068178))
    val beColor = getColor(beColorParam, beAlphaParam)

    if (!luxControlShape.isEmpty) {
      g.color = luxColor
      g.fill(luxControlShape)
    }

    if (!beControlShape.isEmpty) {
      g.color = beColor
      g.fill(beControlShape)
    }

    // Alpha 255 makes the nested-Lux outlines opaque even when the Be fill is translucent.
    g.color = UIUtil.toAlpha(beColor, 255)
    g.draw(beControlLine)
  }

  /**
   * A component counts as Be if it carries a non-null client property or is a
   * BeControlsAccessibleJPanel; null is never a control.
   */
  private fun isBeControl(component: Component?): Boolean {
    if (component is JComponent) {
      // components marked by a client property
      if (component.getClientProperty(decodeString(1504168559, -1504172436, -1504161865)) != null)
        return true
    }

    return component is BeControlsAccessibleJPanel
  }

  private fun isLuxControl(component: Component?): Boolean =
    component is LuxFrontendPanel

  private fun isBeControlData(data: Any?): Boolean =
    data is BeControl

  private fun getColor(color: RegistryValue, alpha: RegistryValue): Color {
    // MAGENTA is the fallback when the registry value does not resolve to a color.
    val resolvedColor = color.asColor(JBColor.MAGENTA)!!
    return UIUtil.toAlpha(resolvedColor, alpha.asInteger())
  }

  private companion object {
    /**
     * Both tables share an index. encodedStrings is filled once by init, and decodedStrings caches
     * decodeString results on first use.
     */
    private val encodedStrings = arrayOfNulls<String>(15)
    private val decodedStrings = arrayOfNulls<String>(15)

    private val segmentKeys = intArrayOf(44, 124, 110, 60, 53, 53, 124)

    init {
      // the table is packed into two blobs of length-prefixed segments, each blob with its own key
      var count = 0
      // Each blob is cut into segments. The first segment's length is given, and each later length
      // is read from the char that follows the previous segment. Every char is XORed with the blob
      // key combined with segmentKeys cycling over seven values.
      for ((blob, firstLength, key) in listOf(Triple("", 13, 22), Triple("", 17, 114))) {
        var pos = 0
        var length = firstLength
        while (true) {
          val chars = blob.substring(pos, pos + length).toCharArray()
          var j = 0
          do {
            chars[j] = (chars[j].code xor (key xor segmentKeys[j % 7])).toChar()
            j++
          } while (j < chars.size)
          encodedStrings[count++] = String(chars).intern()
          pos += length
          if (pos >= blob.length)
            break
          length = blob[pos].code
          pos++
        }
      }
    }

    private fun decodeString(stringId: Int, inRandomValue: Int, outRandomValue: Int): String {
      // The id is reduced to a 16-bit index, but only indexes 0 to 14 exist in the tables.
      val cachedIndex = (stringId xor outRandomValue xor -31275).toShort().toInt() and 0xFFFF
      val cached = decodedStrings[cachedIndex]
      if (cached != null) return cached

      val encoded = encodedStrings[cachedIndex]!!
      val chars = encoded.toCharArray()

      // The first encoded char's low byte selects a shift from the 256-entry table, and that shift
      // lowers both starting keys.
      val shift = shifts[chars[0].code and 0xFF]

      var dK1 = (inRandomValue xor outRandomValue) and 0xFF
      // Adding 256 before the modulo keeps the key in 0..255, e.g. key 10 with shift 250 gives
      // (10-250+256)%256 = 16.
      dK1 = (dK1 - shift + 256) % 256
      var dK2 = ((inRandomValue xor outRandomValue) and 0xFFFF) ushr 8
      dK2 = (dK2 - shift + 256) % 256

      for (i in chars.indices) {
        val c = chars[i]
        // Even positions use dK1 and odd positions use dK2. After each char the key rotates left
        // by 5 within 8 bits (1 becomes 32) and absorbs the decoded char, so each output depends
        // on all earlier ones.
        if (i % 2 == 0) {
          val key = dK1
          chars[i] = (c.code xor key).toChar()
          dK1 = ((dK1 shl 5) or (dK1 ushr 3)) and 0xFF
          dK1 = (dK1 xor chars[i].code) and 0xFF
        } else {
          val key = dK2
          chars[i] = (c.code xor key).toChar()
          dK2 = ((dK2 shl 5) or (dK2 ushr 3)) and 0xFF
          dK2 = (dK2 xor chars[i].code) and 0xFF
        }
      }
      // Caching the interned result means later calls with the same index return the same instance
      // without decoding again.
      return String(chars).intern().also { decodedStrings[cachedIndex] = it }
    }

    /**
     * Lookup table indexed by a byte value 0..255.
     */
    private val shifts = intArrayOf(250, 226,  60,  40,  84, 188,  38, 194, 203,  39, 109, 88,   8, 184, 233,  19,
                                      197,  78, 156,  18, 112, 153,  61, 212, 161,  92, 98, 243, 176, 245,  70, 253,
                                      151, 248,  48, 244, 182,  46, 225,  30,   4, 37, 145,  90, 177, 195, 113,   1,
                                      230,  77, 192, 236, 183, 123, 211,  80,  32, 180,  56, 138,  66,  65, 196, 185,
                                      240,  17, 163, 141, 102,  67, 215, 189, 117,  71,  45, 221, 178,  85, 108, 179,
                                      118, 104, 149, 255,  52,  51, 223, 218,  73,  86, 135, 229, 168, 187,  10, 167,
                                      59,  82,  24, 162, 208, 165,   0,  26,  34, 238,  75, 190, 235, 137, 241, 217,
                                      94,  12, 172, 198, 140, 202, 239,  50, 134,  68, 204, 146, 210,  29, 216, 247,
                                      41, 155,  63,  55, 110,  22, 128, 228,  93, 114,  28,  87, 148, 101, 200, 251,
                                      72, 121, 170, 246,  64, 213, 171, 159, 166, 122,  43, 254, 120,  57, 219,  14,
                                      125, 157,  31, 214, 150, 224, 232, 160,  53, 175, 242, 129,  11, 111, 234, 105,
                                      35, 142, 132,  15, 252, 231,  54,  62,  25,  20,  13, 136, 186,  95,  27, 181,
                                      116, 103,  96,  81,  89,  23, 191,  49, 115, 152, 164, 100, 124, 220, 207,  21,
                                      154,  36,  33, 133, 205,  47,  99, 126, 139,  58,   7,  91,   3,  42, 237,  44,
                                      119, 169, 227, 127, 222, 201,  16, 249,  83,   6, 199, 206,  79, 106,  76, 174,
                                      193, 173,   2,   5, 107, 144,  97, 131, 158,   9, 130, 143, 209,  74,  69, 147)
  }

}
