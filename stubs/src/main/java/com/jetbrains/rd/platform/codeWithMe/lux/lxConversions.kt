// Stand-in for the IDE host: conversions between AWT geometry and the lux protocol model.
package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.LxCursor
import com.jetbrains.rd.ide.model.LxPoint
import com.jetbrains.rd.ide.model.LxRect
import com.jetbrains.rd.ide.model.LxSize
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle

fun toLx(point: Point): LxPoint = LxPoint(point.x, point.y)
fun toLx(size: Dimension): LxSize = LxSize(size.width, size.height)

fun fromLx(size: LxSize): Dimension = Dimension(size.width, size.height)
fun fromLx(rect: LxRect): Rectangle = Rectangle(rect.x, rect.y, rect.width, rect.height)
fun fromLx(cursor: LxCursor): Cursor = Cursor.getPredefinedCursor(cursor.type)
