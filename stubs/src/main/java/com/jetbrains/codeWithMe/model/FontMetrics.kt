// Stand-in for the IDE host: the protocol model of the text rendering that a client reports to the host.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

enum class FontType { Editor, Monospaced, UI }

enum class LxTextAntiAliasing { Off, Gray, Lcd }

data class FontMetricsKey(
  val fontType: FontType,
  val style: Int,
  val fontSize: Float,
  val monitorScale: Float,
  val antiAliasing: LxTextAntiAliasing,
  val fractionalMetrics: Boolean,
)

/**
 * Not a data class in this stub, so equality is by identity; rd's generated model classes compare
 * their fields.
 */
class CharacterAdvances(val ascii: FloatArray, val cjkCharWidth: Float, val hangulCharWidth: Float)

class FontMetrics(val key: FontMetricsKey, val advances: CharacterAdvances)

data class RemoteTextRenderingProperties(
  val uiAntiAliasing: LxTextAntiAliasing,
  val uiFractionalMetrics: Boolean,
  val editorAntiAliasing: LxTextAntiAliasing,
  val editorFractionalMetrics: Boolean,
  val fontMetrics: List<FontMetrics>,
)

class RemoteControlSession {
  val textRenderingProperties: Property<RemoteTextRenderingProperties?> = Property(null)
  val additionalFontMetrics: Signal<List<FontMetrics>> = Signal()
}
